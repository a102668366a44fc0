/*
 * Builds a vertical column in code: a large amount label, a split numeric password field and one
 * button. Callers get the label and field through getters after show. The button label and
 * listener come from setNoOnclickListener, which changes the label only if called before the first
 * show.
 */
package com.renvovan.rainbowchat.logic.wallet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.king.view.splitedittext.SplitEditText;
import com.renvovan.rainbowchat.utils.ToolKits;

/**
 * 发红包时输入6位支付密码的对话框：显示金额，密码输入完成由调用方监听(getEt_number())。
 * 视图在onCreate(即首次show())时建立，之前getter返回null。
 */
public class redPassWordDialog extends Dialog
{
	private String noStr;
	private onNoOnclickListener noOnclickListener;
	private TextView tv_amount2;
	private SplitEditText et_number;

	public redPassWordDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public void setNoOnclickListener(String str, onNoOnclickListener l)
	{
		// A null label keeps the earlier one.
		if(str != null)
			noStr = str;
		this.noOnclickListener = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Context c = getContext();
		int pad = ToolKits.dip2px(c, 16);
		LinearLayout root = new LinearLayout(c);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		tv_amount2 = new TextView(c);
		// The amount text is 24 sp.
		tv_amount2.setTextSize(24);
		root.addView(tv_amount2);
		et_number = new SplitEditText(c);
		// Digits only, masked as a password.
		et_number.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		root.addView(et_number);
		Button no = new Button(c);
		no.setText(noStr);
		no.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Without a listener a tap does nothing.
				if(noOnclickListener != null)
					noOnclickListener.onNoClick();
			}
		});
		root.addView(no);
		setContentView(root);
	}

	public TextView getTv_amount2()
	{
		return tv_amount2;
	}

	public SplitEditText getEt_number()
	{
		return et_number;
	}

	public interface onNoOnclickListener
	{
		void onNoClick();
	}
}
