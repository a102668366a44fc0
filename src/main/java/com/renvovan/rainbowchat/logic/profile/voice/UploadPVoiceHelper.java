package com.renvovan.rainbowchat.logic.profile.voice;

import android.content.Context;

import java.io.File;

/**
 * Where my profile voice messages are recorded on this device.
 */
public class UploadPVoiceHelper
{
	public static String getSendVoiceSavedDirHasSlash(Context context)
	{
		File dir = context.getExternalCacheDir();
		if(dir == null)
			return null;
		return dir.getAbsolutePath() + "/bros_pro/pvoice/";
	}
}
