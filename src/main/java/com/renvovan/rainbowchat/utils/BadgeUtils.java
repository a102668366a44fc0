/*
 * Broadcasts the unread count for the launcher icon badge, naming this package and, when it can be
 * resolved, the launcher activity class.
 */
package com.renvovan.rainbowchat.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标上的未读数角标（以通用的BADGE_COUNT_UPDATE广播通知桌面）。
 */
public class BadgeUtils
{
	public static void setCount(int count, Context context)
	{
		if(context == null)
			return;
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		// Negative counts are sent as 0.
		intent.putExtra("badge_count", Math.max(count, 0));
		intent.putExtra("badge_count_package_name", context.getPackageName());
		// The class name is left out when the package has no launch intent.
		if(launch != null && launch.getComponent() != null)
			intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
		context.sendBroadcast(intent);
	}
}
