/*
 * Shows a fixed explanation text in a padded text view built in code, with its title from a string
 * resource.
 */
package com.renvovan.rainbowchat.logic.secret_chat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;

/**
 * 密聊功能说明。
 */
public class SecretInfoActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.secret_content);
		TextView text = new TextView(this);
		// 16 dp converted to pixels by screen density.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		text.setText(R.string.secret_info_content);
		setContentView(text);
	}
}
