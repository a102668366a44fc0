package com.renvovan.rainbowchat.logic.profile.photo;

import android.os.Bundle;

import com.selsatec.android.widget.ImageViewActivity;

/**
 * Shows one of a user's profile photos large: the photo named in exData3
 * (IntentFactory.createViewPhotoActivityIntent's currentPhoto), downloaded where profile photos are kept.
 */
public class ViewPhotoActivity extends ImageViewActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		getIntent().putExtra("__downloadUrl__", UploadPhotoHelper.getPhotoDownloadURL(this, getIntent().getStringExtra("__exData3__")))
				.putExtra("__saveDir__", UploadPhotoHelper.getSendPhotoSavedDirHasSlash(this));
		super.onCreate(savedInstanceState);
	}
}
