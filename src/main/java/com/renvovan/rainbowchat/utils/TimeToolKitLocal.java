/*
 * Helpers for language checks and timestamp formatting, based on the device's default locale and
 * time zone.
 */
package com.renvovan.rainbowchat.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 本地时间与语言相关的工具方法。
 */
public class TimeToolKitLocal
{
	/** 当前默认语言是否为中文。 */
	public static boolean isChineseLanguage()
	{
		// Matches any Chinese locale whatever its region, such as zh-CN or zh-TW.
		return "zh".equalsIgnoreCase(Locale.getDefault().getLanguage());
	}

	/** 按默认时区把毫秒时间戳（数字串）格式化为pattern格式。 */
	public static String convertTimstampToDefaultTimeZone(String timestamp, String pattern)
	{
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.getDefault());
		f.setTimeZone(TimeZone.getDefault());
		// timestamp must be decimal milliseconds; any other text throws NumberFormatException.
		return f.format(new Date(Long.parseLong(timestamp)));
	}
}
