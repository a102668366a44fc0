/*
 * Detects two phone ROMs: MIUI by a non-empty system property read through reflection, and Flyme
 * by searching the build display string without regard to case.
 */
package com.renvovan.rainbowchat.webrtc.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 判断手机ROM（MIUI、Flyme）。
 */
public class OSUtils
{
	public static boolean isMiui()
	{
		return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
	}

	public static boolean isFlyme()
	{
		return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
	}

	/** 读系统属性，读不到时返回null。 */
	public static String getSystemProperty(String key)
	{
		try
		{
			// SystemProperties is a hidden class reached by reflection; any failure, such as the
			// class or method missing, returns null, which makes isMiui return false.
			Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
			return (String)get.invoke(null, key);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
