/*
 * Small static helpers for empty-string checks, lenient int conversion, readable byte sizes and
 * hard truncation.
 */
package com.selsatec.epc.common.util;

import java.text.DecimalFormat;

/**
 * 通用工具方法。
 */
public class CommonUtils
{
	public static boolean isStringEmpty(String str)
	{
		return isStringEmpty(str, false);
	}

	/**
	 * @param trim true表示先去掉首尾空白再判断
	 */
	public static boolean isStringEmpty(String str, boolean trim)
	{
		// With trim set, whitespace-only text counts as empty.
		return str == null || (trim ? str.trim() : str).length() == 0;
	}

	/**
	 * 把对象转为int，无法转换时返回默认值。
	 */
	public static int getIntValue(Object obj, int defaultValue)
	{
		if(obj == null)
			return defaultValue;
		// Numbers are narrowed, so 3.9 gives 3. Other objects are parsed from their trimmed text,
		// so " 42 " gives 42 and "4.2" falls back to the default.
		if(obj instanceof Number)
			return ((Number)obj).intValue();
		try
		{
			return Integer.parseInt(String.valueOf(obj).trim());
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}

	/**
	 * 把字节数转为方便阅读的大小文本（如 1.25 MB），decimals为小数位数。
	 */
	public static String getConvenientFileSize(double size, int decimals)
	{
		String[] units = {"B", "KB", "MB", "GB", "TB"};
		int i = 0;
		// Divides by 1024 until the value is under 1024 or the unit reaches TB; for example,
		// 1310720 becomes 1.25 with unit MB.
		while(size >= 1024 && i < units.length - 1)
		{
			size /= 1024;
			i++;
		}
		StringBuilder pattern = new StringBuilder("0");
		if(decimals > 0)
		{
			pattern.append('.');
			for(int k = 0; k < decimals; k++)
				pattern.append('#');
		}
		// The # digits drop trailing zeros, and the unit follows with no space, so 1310720 with 2
		// decimals prints 1.25MB and 2048 prints 2KB.
		return new DecimalFormat(pattern.toString()).format(size) + units[i];
	}

	/**
	 * 截断字符串到最多maxLength个字符。
	 */
	public static String truncString(String str, int maxLength)
	{
		if(str == null || str.length() <= maxLength)
			return str;
		return str.substring(0, maxLength);
	}
}
