/*
 * Registers each activity with AppManager for its lifetime. It is added in onCreate and removed in
 * onDestroy before the superclass teardown. On API 23 and later, it also switches the status bar
 * icons to dark.
 */
package com.selsatec.android.widget;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.selsatec.android.AppManager;

/**
 * 所有Activity的基类：登记到AppManager，并默认把状态栏文字设为深色。
 */
public class BaseActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		configStatusBarTextColorDark();
	}

	@Override
	protected void onDestroy()
	{
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 把状态栏文字图标设为深色（子类可重写以取消）。
	 */
	protected void configStatusBarTextColorDark()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			View decor = getWindow().getDecorView();
			// OR-ing the flag keeps any system UI flags that are already set.
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}
}
