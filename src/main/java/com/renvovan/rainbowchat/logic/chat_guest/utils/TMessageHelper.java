/*
 * Sends each kind of stranger-chat message by forwarding to the friend-chat MessageHelper. Every
 * method passes the activity, recipient uid, payload, fingerprint where there is one, and observer
 * unchanged. It drops toName and appends a fixed trailing 0; the text method appends two. Callers
 * can therefore switch between friend and stranger sending without changing their arguments.
 */
package com.renvovan.rainbowchat.logic.chat_guest.utils;

import android.app.Activity;

import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;

import java.util.Observer;

/**
 * 陌生人聊天的消息发送：与好友聊天走同一消息通道（普通提醒类型），对方昵称只用于界面显示。
 */
public class TMessageHelper
{
	/**
	 * toName is accepted so the signatures match the friend helpers, but no method here forwards
	 * it.
	 */
	public static void sendPlainTextMessageAsync(Activity activity, String toUid, String toName, String message, Observer sucessObsExtra)
	{
		// Only the text call passes a second trailing 0; every other method passes a single one.
		MessageHelper.sendPlainTextMessageAsync(activity, toUid, message, sucessObsExtra, 0, 0);
	}

	public static void sendImageMessageAsync(Activity activity, String toUid, String toName, String message, String fingerPring, Observer sucessObsExtra)
	{
		MessageHelper.sendImageMessageAsync(activity, toUid, message, fingerPring, sucessObsExtra, 0);
	}

	public static void sendVoiceMessageAsync(Activity activity, String toUid, String toName, String message, String fingerPring, Observer sucessObsExtra)
	{
		MessageHelper.sendVoiceMessageAsync(activity, toUid, message, fingerPring, sucessObsExtra, 0);
	}

	public static void sendFileMessageAsync(Activity activity, String toUid, String toName, FileMeta fileMeta, String fingerPring, Observer sucessObsExtra)
	{
		// fileMeta goes through as an object; the friend helper decides how it is encoded.
		MessageHelper.sendFileMessageAsync(activity, toUid, fileMeta, fingerPring, sucessObsExtra, 0);
	}

	public static void sendShortVideoMessageAsync(Activity activity, String toUid, String toName, FileMeta fileMeta, String fingerPring, Observer sucessObsExtra)
	{
		MessageHelper.sendShortVideoMessageAsync(activity, toUid, fileMeta, fingerPring, sucessObsExtra, 0);
	}

	public static void sendContactMessageAsync(Activity activity, String toUid, String toName, ContactMeta content, Observer sucessObsExtra)
	{
		MessageHelper.sendContactMessageAsync(activity, toUid, content, sucessObsExtra, 0);
	}

	public static void sendLocationMessageAsync(Activity activity, String toUid, String toName, LocationMeta content, Observer sucessObsExtra)
	{
		MessageHelper.sendLocationMessageAsync(activity, toUid, content, sucessObsExtra, 0);
	}
}
