/*
 * Applies the user's chosen display language to Android resources and keeps the choice in
 * PreferencesToolkits as "en", "zh_CN" or any other value for the system language.
 * getLanguageLocale turns the stored value into a Locale and falls back to the locale captured by
 * saveSystemCurrentLanguage. setConfiguration and attachBaseContext apply that locale to existing
 * resources or to a new context, and updateLanguage saves a choice, applies it and posts an
 * OnChangeLanguageEvent. getInstance creates the single shared instance lazily.
 */
package com.renvovan.rainbowchat.langauge;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * 多语言切换工具：语言选择保存在PreferencesToolkits的全局语言参数中
 * （"en"、"zh_CN"，空表示跟随系统）。
 */
public class MultiLanguageUtil
{
	/** 跟随系统 */
	public static final int LANGUAGE_FOLLOW_SYSTEM = 0;
	/** 英文 */
	public static final int LANGUAGE_EN = 1;
	/** 简体中文 */
	public static final int LANGUAGE_CHINESE_SIMPLIFIED = 2;

	private static MultiLanguageUtil instance;
	/**
	 * Stays English until saveSystemCurrentLanguage runs, so that call must come first for the
	 * fallback to match the device.
	 */
	private Locale systemCurrentLocal = Locale.ENGLISH;

	public static MultiLanguageUtil getInstance()
	{
		if(instance == null)
			instance = new MultiLanguageUtil();
		return instance;
	}

	/** 记下系统当前语言（在应用改写之前）。 */
	public void saveSystemCurrentLanguage(Context context)
	{
		if(context == null)
			return;
		Configuration c = context.getResources().getConfiguration();
		// From Android N on, the first entry of the locale list is the primary locale; older
		// versions only have the single locale field. Run after setConfiguration, this would
		// capture the app's chosen locale instead of the system one.
		systemCurrentLocal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? c.getLocales().get(0) : c.locale;
	}

	/** 按已保存的语言设置改写context的资源配置。 */
	public void setConfiguration(Context context)
	{
		if(context == null)
			return;
		Locale locale = getLanguageLocale(context);
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		configuration.setLocale(locale);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			configuration.setLocales(new LocaleList(locale));
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}

	/**
	 * 切换语言。
	 * @param languageType 1 英文，2 简体中文，其它 跟随系统
	 */
	public void updateLanguage(Context context, int languageType)
	{
		// Any type other than 1 or 2 stores an empty value, which getLanguageLocale maps back to
		// the captured system locale.
		PreferencesToolkits.saveLanaugeSyS(context, languageType == LANGUAGE_EN ? "en"
				: (languageType == LANGUAGE_CHINESE_SIMPLIFIED ? "zh_CN" : ""));
		setConfiguration(context);
		if(context.getApplicationContext() != null && context.getApplicationContext() != context)
			setConfiguration(context.getApplicationContext());
		EventBus.getDefault().post(new OnChangeLanguageEvent(languageType));
	}

	public Locale getLanguageLocale(Context context)
	{
		String lang = PreferencesToolkits.getLanaugeSyS(context);
		if("en".equals(lang))
			return Locale.ENGLISH;
		if("zh_CN".equals(lang))
			return Locale.SIMPLIFIED_CHINESE;
		return systemCurrentLocal;
	}

	/** 供Activity.attachBaseContext使用：返回按所选语言配置的context。 */
	public static Context attachBaseContext(Context context)
	{
		Locale locale = getInstance().getLanguageLocale(context);
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(locale);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			configuration.setLocales(new LocaleList(locale));
		return context.createConfigurationContext(configuration);
	}
}
