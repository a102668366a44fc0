/*
 * Registers receivers for two in-app actions as not exported, so other apps cannot deliver to
 * them, and unregisters them. Null receivers are ignored.
 */
package com.renvovan.rainbowchat.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * 应用内广播接收器的注册与注销。
 */
public class BroadcastToolKits
{
	/** 位置消息预览图上传完成 */
	public static final String BROADCAST_LOCATION_MSG_PREVIEW_IMG_UPLOADED = "com.renvovan.rainbowchat.location_preview_uploaded";
	/** 头像缓存需刷新 */
	public static final String BROADCAST_RESET_GROUP_AVATAR_CACHE = "com.renvovan.rainbowchat.reset_group_avatar_cache";

	public static void locationMsgPreviewImgUploaded_REGISTER(Context context, BroadcastReceiver r)
	{
		register(context, r, BROADCAST_LOCATION_MSG_PREVIEW_IMG_UPLOADED);
	}

	public static void locationMsgPreviewImgUploaded_UNREGISTER(Context context, BroadcastReceiver r)
	{
		unregister(context, r);
	}

	public static void resetGroupAvatarCache_REGISTER(Context context, BroadcastReceiver r)
	{
		register(context, r, BROADCAST_RESET_GROUP_AVATAR_CACHE);
	}

	public static void resetGroupAvatarCache_UNREGISTER(Context context, BroadcastReceiver r)
	{
		unregister(context, r);
	}

	private static void register(Context context, BroadcastReceiver r, String action)
	{
		if(r != null)
			ContextCompat.registerReceiver(context, r, new IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Both UNREGISTER methods end here. They remove the receiver from whatever it was registered
	 * for, not from one action only.
	 */
	private static void unregister(Context context, BroadcastReceiver r)
	{
		// Unregistering a receiver that is not registered throws IllegalArgumentException, and it
		// is swallowed so repeated calls do not fail.
		try
		{
			if(r != null)
				context.unregisterReceiver(r);
		}
		catch (IllegalArgumentException e)
		{
			// 未注册过
		}
	}
}
