package com.renvovan.rainbowchat.logic.profile.voice;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;

/**
 * A user's profile voice messages (extras from IntentFactory.createPVoiceViewActivityIntent).
 */
public class PVoiceViewActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain_page);
		((TextView)findViewById(R.id.tv_title)).setText(R.string.user_pvoices_title);
		((TextView)findViewById(R.id.tv_content)).setText(R.string.user_pvoices_empty);
		findViewById(R.id.ll_finish).setOnClickListener(v -> finish());
	}
}
