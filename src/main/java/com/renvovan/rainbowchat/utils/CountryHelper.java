/*
 * Compares the default locale's country code with CN, ignoring case.
 */
package com.renvovan.rainbowchat.utils;

import java.util.Locale;

/**
 * 国家/地区判断。
 */
public class CountryHelper
{
	/** 当前默认地区是否为中国大陆。 */
	public static boolean isChina()
	{
		return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
	}
}
