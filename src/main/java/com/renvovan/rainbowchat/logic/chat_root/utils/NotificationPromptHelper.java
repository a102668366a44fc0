/*
 * Posts status-bar notifications for chat messages, group messages and friend-request events, all
 * through the private show method on one channel. Each kind picks a notification id. Friend and
 * group ids are hashes of "f" or "g" plus the id, so a new message replaces the earlier
 * notification for the same conversation. Friend-request events use the fixed ids 1, 2 and 3.
 * Tapping opens the chat, the group chat or the verification-reminder screen, and a friend message
 * may also raise the app's floating view.
 */
package com.renvovan.rainbowchat.logic.chat_root.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendApply;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.webrtc.voip.SettingsCompat;

/**
 * 系统通知栏中的消息提示（新消息、加好友请求及结果、群审核消息）。
 */
public class NotificationPromptHelper
{
	private static final String CHANNEL_ID = "rbchat_msg";

	public static void showRecievedFriendMessageNotivication(Context context, String friendUid, String friendNickname, String content)
	{
		// For example friend "123" gets id "f123".hashCode(). The prefix makes a friend and a
		// group with the same id string hash different strings.
		show(context, ("f" + friendUid).hashCode(), friendNickname, content
				, IntentFactory.createChatIntent(context, friendUid, null, null));
		// 应用在前台且允许悬浮窗时，同时弹出应用内的消息悬浮窗（须在主线程中）
		if(!MyApplication.isApplicationBroughtToBackground(context) && SettingsCompat.canDrawOverlays(context))
			new Handler(Looper.getMainLooper()).post(() -> MyApplication.getInstance2().createFloatView(friendNickname, content, context, friendUid));
	}

	public static void showAGroupChatMsgNotivication(Context context, boolean isWorldChat, int msgType, String content
			, String senderNickname, String gid, String gname)
	{
		// A sender nickname becomes a "name: " prefix on the text, for example "Ann: hi". A null
		// or empty nickname leaves just the content.
		show(context, ("g" + gid).hashCode(), gname, (senderNickname == null || senderNickname.length() == 0 ? "" : senderNickname + ": ") + content
				, IntentFactory.createGroupChatIntent(context, gid, gname, null));
	}

	public static void showAGroupChatAuditMsgNotivication(Context context, boolean isWorldChat, int msgType, String content
			, String senderNickname, String gid, String gname)
	{
		// Audit messages use the group's id, so they and ordinary group messages for that group
		// replace each other.
		showAGroupChatMsgNotivication(context, isWorldChat, msgType, content, senderNickname, gid, gname);
	}

	public static void showAddFriendRequestNotivication(Context context, FriendApply.RecordsDTO request)
	{
		// Fixed id 1, so a newer request replaces the older notification instead of adding
		// another.
		show(context, 1, context.getString(R.string.notification_add_friend_request), request.getUserNickname()
				, IntentFactory.createVerificationRemindersActivityIntent(context));
	}

	public static void showAddFriendRequest_RESPONSE$FOR$ERROR_SERVER$TO$ANotivication(Context context, String errorContent)
	{
		show(context, 2, context.getString(R.string.notification_add_friend_request), errorContent
				, IntentFactory.createVerificationRemindersActivityIntent(context));
	}

	public static void showNewFriendAddSucessNotivication(Context context, String friendNickname, String friendUid)
	{
		// Uses the same id as that friend's messages, so it replaces any pending message
		// notification from them.
		show(context, ("f" + friendUid).hashCode(), friendNickname, context.getString(R.string.notification_add_friend_ok)
				, IntentFactory.createChatIntent(context, friendUid, null, null));
	}

	public static void showAddFriendBeRejectNotivication(Context context, RosterElementEntity1 rejecter)
	{
		show(context, 3, rejecter.getUserNickname(), context.getString(R.string.notification_add_friend_rejected)
				, IntentFactory.createVerificationRemindersActivityIntent(context));
	}

	public static void cancalAllNotification(Context context)
	{
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	private static void show(Context context, int id, String title, String text, Intent intent)
	{
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android 8 (API 26) and later require a channel. Creating it again with the same id
		// leaves the existing channel in place, so doing it on every notification does no harm.
		if(Build.VERSION.SDK_INT >= 26)
		{
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.notification), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		}
		else
			builder = new Notification.Builder(context);
		// Needed because the context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// Posting with an id already on screen replaces that notification.
		nm.notify(id, builder.build());
	}
}
