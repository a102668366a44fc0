/*
 * Builds its whole view in code as a vertical column: icon, nickname, reason, details link and one
 * button. Callers reach these parts through getters to fill them after show. The button's label
 * and listener come from setNoOnclickListener, which must run before the first show for the label
 * to take effect.
 */
package com.renvovan.rainbowchat.logic.wallet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.utils.ToolKits;

/**
 * 红包领不到(已领过/过期/领完)时的对话框：发送者头像、昵称、原因，及"红包详情"链接(getLl_fail())。
 * 视图在onCreate(即首次show())时建立，之前getter返回null。
 */
public class RedPacketFailDialog extends Dialog
{
	private String noStr;
	private onNoOnclickListener noOnclickListener;
	/**
	 * Protected so subclasses can insert views; openRedPacketDialog relies on the button being its
	 * last child.
	 */
	protected LinearLayout root;
	private ImageView iv_icon;
	private TextView tv_nickname, tv_content, ll_fail;

	public RedPacketFailDialog(Context context, int theme)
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
		root = new LinearLayout(c);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		iv_icon = new ImageView(c);
		// The icon is a fixed 48 dp square.
		root.addView(iv_icon, new LinearLayout.LayoutParams(ToolKits.dip2px(c, 48), ToolKits.dip2px(c, 48)));
		tv_nickname = new TextView(c);
		root.addView(tv_nickname);
		tv_content = new TextView(c);
		root.addView(tv_content);
		ll_fail = new TextView(c);
		ll_fail.setText(R.string.wallet_details_title);
		root.addView(ll_fail);
		Button no = new Button(c);
		no.setText(noStr);
		no.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Without a listener a tap does nothing; the dialog is not dismissed here.
				if(noOnclickListener != null)
					noOnclickListener.onNoClick();
			}
		});
		root.addView(no);
		setContentView(root);
	}

	public ImageView getIv_icon()
	{
		return iv_icon;
	}

	public TextView getTv_nickname()
	{
		return tv_nickname;
	}

	public TextView getTv_content()
	{
		return tv_content;
	}

	public View getLl_fail()
	{
		return ll_fail;
	}

	public interface onNoOnclickListener
	{
		void onNoClick();
	}
}
