/*
 * Each setContentView call looks up the title bar again and shows the current title on it. If the
 * layout has no title bar, a hidden fallback bar is used instead. setTitle keeps the bar in step
 * with the activity title. The class also offers $$ for string lookup and a flag that makes Back
 * go to the home screen instead of closing the screen.
 */
package com.selsatec.android.widget;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 带自定义标题栏的Activity基类。
 * <p>
 * 子类在setContentView前把customeTitleBarResId设为布局中标题栏（{@link CustomeTitleBar}）的id，
 * 本类把界面标题显示在其上。
 */
public class ActivityRoot extends BaseActivity
{
	/** 布局中标题栏的id，0表示没有标题栏 */
	protected int customeTitleBarResId = 0;
	/** true表示按下后退键时回到系统桌面而不是关闭本界面 */
	protected boolean goHomeOnBackPressed = false;

	private CustomeTitleBar customeTitleBar = null;

	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		initCustomeTitleBar();
	}

	@Override
	public void setContentView(View view)
	{
		super.setContentView(view);
		initCustomeTitleBar();
	}

	private void initCustomeTitleBar()
	{
		// customeTitleBarResId must be set before setContentView. With 0, no lookup is made and
		// the fallback bar is used.
		View v = customeTitleBarResId != 0 ? findViewById(customeTitleBarResId) : null;
		if(v instanceof CustomeTitleBar)
			customeTitleBar = (CustomeTitleBar)v;
		else
		{
			// 布局中没有标题栏时用一个不显示的标题栏，以便子类统一操作
			customeTitleBar = new CustomeTitleBar(this);
			// If the id names a plain ViewGroup rather than a title bar, the fallback bar is added
			// inside it.
			if(v instanceof ViewGroup)
				((ViewGroup)v).addView(customeTitleBar);
		}
		customeTitleBar.setTitle(getTitle());
	}

	public CustomeTitleBar getCustomeTitleBar()
	{
		// Calling this before setContentView creates a fallback bar that is not attached to any
		// layout.
		if(customeTitleBar == null)
			initCustomeTitleBar();
		return customeTitleBar;
	}

	@Override
	public void setTitle(CharSequence title)
	{
		super.setTitle(title);
		// Before setContentView the bar is still null. The title set here is picked up later
		// through getTitle.
		if(customeTitleBar != null)
			customeTitleBar.setTitle(title);
	}

	@Override
	public void setTitle(int titleId)
	{
		setTitle(getText(titleId));
	}

	/**
	 * 取字符串资源。
	 */
	public String $$(int resId)
	{
		return getString(resId);
	}

	@Override
	public void onBackPressed()
	{
		if(goHomeOnBackPressed)
		{
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			// The home screen is started in a new task, and this activity is not finished.
			home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(home);
		}
		else
			super.onBackPressed();
	}
}
