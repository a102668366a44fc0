/*
 * Reports whether the device default locale language is "zh" and CountryHelper.isChina() also
 * holds, printing the language code for debugging.
 */
package com.renvovan.rainbowchat.utils;

import java.util.Locale;

/**
 * 语言相关的工具助手类。
 *
 */
public class LaguageHelper {
	/**
	 * 判定本地环境的语言是不是简体中文。
	 *
	 * @return true表示本地环境语言是简体中文，否则不是
	 */
	public static boolean isChinese_SimplifiedChinese()
	{
		String lang = Locale.getDefault().getLanguage();

		System.out.println("[DEBUG] 此设备的语言是(getLanguage)：" + lang);

		//如果返回的语言是中文，并且返回的国家代码是中国，则判定为简体中文
		return (lang != null && lang.toLowerCase().equals("zh") && CountryHelper.isChina());
	}
}
