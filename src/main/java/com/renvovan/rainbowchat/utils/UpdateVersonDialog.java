/*
 * Shows a new-version prompt built in code as a vertical LinearLayout: a title, a description with
 * the server's version code appended when an Update with data was set, and the two buttons. The
 * button texts and the update are read once in onCreate, so setUpdate and both setters must be
 * called before the dialog is first shown; a text left unset shows an empty button. The listeners
 * are read when a button is clicked, so they can be replaced later. Neither button dismisses the
 * dialog, so that is up to the listeners.
 */
package com.renvovan.rainbowchat.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.Update;

/**
 * 新版本提示对话框：显示服务端的新版本号，"确定"与"取消"两个按钮由调用方设置监听。
 */
public class UpdateVersonDialog extends Dialog
{
	private Update update;
	private String yesStr, noStr;
	private onYesOnclickListener yesOnclickListener;
	private onNoOnclickListener noOnclickListener;

	public UpdateVersonDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public void setUpdate(Update update)
	{
		this.update = update;
	}

	public void setYesOnclickListener(String str, onYesOnclickListener l)
	{
		// A null str keeps the previous label, so the listener can be changed without changing the
		// text.
		if(str != null)
			yesStr = str;
		this.yesOnclickListener = l;
	}

	public void setNoOnclickListener(String str, onNoOnclickListener l)
	{
		if(str != null)
			noStr = str;
		this.noOnclickListener = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Context c = getContext();
		// 16 dp of padding on every side, converted with the device density.
		int pad = ToolKits.dip2px(c, 16);
		LinearLayout root = new LinearLayout(c);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(c);
		title.setText(R.string.login_form_have_latest_version);
		root.addView(title);
		TextView content = new TextView(c);
		content.setText(c.getString(R.string.login_form_have_latest_version_descrption)
				+ (update != null && update.getData() != null ? " (" + update.getData().getCode() + ")" : ""));
		root.addView(content);
		Button yes = new Button(c);
		yes.setText(yesStr);
		yes.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With no listener the click does nothing and the dialog stays open.
				if(yesOnclickListener != null)
					yesOnclickListener.onYesOnclick();
			}
		});
		root.addView(yes);
		Button no = new Button(c);
		no.setText(noStr);
		no.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(noOnclickListener != null)
					noOnclickListener.onNoClick();
			}
		});
		root.addView(no);
		setContentView(root);
	}

	public interface onYesOnclickListener
	{
		void onYesOnclick();
	}

	public interface onNoOnclickListener
	{
		void onNoClick();
	}
}
