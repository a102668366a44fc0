package com.renvovan.rainbowchat.logic.profile.photo;

import android.content.Context;

import com.renvovan.rainbowchat.MyApplication;

import java.io.File;

/**
 * Where my profile photos are kept on this device and where a user's photos are downloaded from.
 */
public class UploadPhotoHelper
{
	public static String getSendPhotoSavedDirHasSlash(Context context)
	{
		File dir = context.getExternalCacheDir();
		if(dir == null)
			return null;
		return dir.getAbsolutePath() + "/bros_pro/photo/";
	}

	public static String getPhotoDownloadURL(Context context, String fileName)
	{
		return MyApplication.BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT + "?action=photo_d&user_uid="
				+ MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUserId() + "&file_name=" + fileName;
	}
}
