package com.renvovan.rainbowchat.logic.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;

/**
 * One red packet's details, opened from the chat list with "userId" (sender), "finger" and "data" (packetDetails).
 */
public class redPacketDetailsActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain_page);
		((TextView)findViewById(R.id.tv_title)).setText(R.string.wallet_details_title);
		((TextView)findViewById(R.id.tv_content)).setText(R.string.wallet_details_empty);
		findViewById(R.id.ll_finish).setOnClickListener(v -> finish());
	}
}
