/*
 * Sends the finish broadcasts for two activities' actions, limited by setPackage to this app's own
 * receivers. A null context sends nothing.
 */
package com.renvovan.rainbowchat.utils;

import android.content.Context;
import android.content.Intent;

import com.renvovan.rainbowchat.logic.alarm.AlarmsActivity;
import com.renvovan.rainbowchat.logic.launch.PortalActivity;

/**
 * 应用内广播。
 */
public class BroadcastUtils
{
	/** 通知主界面（Portal及其消息页）关闭自已（退出登录时）。 */
	public static void sendFinishActivityBroadcast(Context context)
	{
		if(context == null)
			return;
		context.sendBroadcast(new Intent(PortalActivity.RECEIVER_ACTION_FINISH_A).setPackage(context.getPackageName()));
		context.sendBroadcast(new Intent(AlarmsActivity.RECEIVER_ACTION_FINISH_B).setPackage(context.getPackageName()));
	}
}
