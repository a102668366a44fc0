/*
 * On Android 5.0 and later, makes the status bar transparent and lets the activity's content lay
 * out beneath it; earlier versions are left unchanged.
 */
package com.selsatec.android.x;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * 系统界面相关工具方法。
 */
public class XToolKits
{
	/**
	 * 设置状态栏透明（内容延伸到状态栏下），darkText为true时状态栏文字图标为深色。
	 */
	public static void setStatusBarTranslucent(Activity activity, boolean darkText)
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			return;
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
		int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		// Dark status bar icons need API 23, so darkText has no effect on older versions.
		if(darkText && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		// This replaces all earlier system UI flags on the decor view instead of adding to them.
		activity.getWindow().getDecorView().setSystemUiVisibility(flags);
	}
}
