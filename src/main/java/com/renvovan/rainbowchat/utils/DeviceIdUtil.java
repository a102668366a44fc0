/*
 * Returns ANDROID_ID when it is available. Otherwise it returns a random UUID that is generated
 * once, stored in private preferences and reused on later calls.
 */
package com.renvovan.rainbowchat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备唯一标识：优先ANDROID_ID，取不到时生成一个UUID并保存在本地。
 */
public class DeviceIdUtil
{
	public static String getDeviceId(Context context)
	{
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(!TextUtils.isEmpty(id))
			return id;
		SharedPreferences sp = context.getSharedPreferences("__device_id__", Context.MODE_PRIVATE);
		id = sp.getString("uuid", null);
		if(id == null)
		{
			id = UUID.randomUUID().toString();
			// apply() writes to disk asynchronously, but the value is in memory at once for the
			// next call.
			sp.edit().putString("uuid", id).apply();
		}
		return id;
	}
}
