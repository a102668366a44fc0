/*
 * Classifies the ROM by checking MIUI first, then Flyme, and returns 3 when neither matches.
 */
package com.renvovan.rainbowchat.utils;

import android.os.Build;

import com.renvovan.rainbowchat.webrtc.utils.OSUtils;

/**
 * 判断ROM类型，以选择设置状态栏浅色模式的方式。
 */
public class RomUtils
{
	/** @return 1 MIUI，2 Flyme，3 其它（Android 6.0起原生支持） */
	public static int getLightStatusBarAvailableRomType()
	{
		if(isMiUIV7OrAbove())
			return 1;
		if(OSUtils.isFlyme())
			return 2;
		return 3;
	}

	public static boolean isMiUIV7OrAbove()
	{
		String v = OSUtils.getSystemProperty("ro.miui.ui.version.code");
		try
		{
			// Requires a numeric version code of at least 5 and API 23 or higher. A missing or
			// non-numeric property gives false.
			return v != null && Integer.parseInt(v.trim()) >= 5 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}
}
