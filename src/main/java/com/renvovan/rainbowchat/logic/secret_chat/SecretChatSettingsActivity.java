/*
 * Shows one switch, built in code, whose state mirrors a flag stored per user, and writes the flag
 * back on every toggle.
 */
package com.renvovan.rainbowchat.logic.secret_chat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

/**
 * 密聊设置：密聊会话是否单独收在“密聊”入口中（为"1"时首页消息列表不显示密聊会话）。
 */
public class SecretChatSettingsActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.secret_settings_title);
		final String uid = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo().getId();
		Switch separate = new Switch(this);
		// This is 16 dp in pixels; at density 2.0 it is 32.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		separate.setPadding(pad, pad, pad, pad);
		separate.setText(R.string.secret_settings_separate);
		// Only the exact value "1" checks the switch, so null or any other stored value leaves it
		// off.
		separate.setChecked("1".equals(PreferencesToolkits.getSecret(this, uid)));
		separate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Saved at once on each change, keyed by the local user id read in onCreate.
				PreferencesToolkits.saveSecret(SecretChatSettingsActivity.this, isChecked ? "1" : "0", uid);
			}
		});
		setContentView(separate);
	}
}
