package com.renvovan.rainbowchat.logic.profile.photo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;

/**
 * A user's profile photos (extras from IntentFactory.createPhotosViewActivityIntent).
 */
public class PhotosViewActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain_page);
		((TextView)findViewById(R.id.tv_title)).setText(R.string.user_photos_title);
		((TextView)findViewById(R.id.tv_content)).setText(R.string.user_photos_empty);
		findViewById(R.id.ll_finish).setOnClickListener(v -> finish());
	}
}
