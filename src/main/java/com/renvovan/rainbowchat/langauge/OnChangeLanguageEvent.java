/*
 * Carries the language type number that updateLanguage was given.
 */
package com.renvovan.rainbowchat.langauge;

/**
 * 语言切换后经EventBus发出的事件。
 */
public class OnChangeLanguageEvent
{
	public int languageType;

	public OnChangeLanguageEvent(int languageType)
	{
		this.languageType = languageType;
	}
}
