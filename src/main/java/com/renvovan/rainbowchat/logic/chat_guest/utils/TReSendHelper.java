/*
 * Resends a failed stranger-chat message by calling the friend-chat ReSendHelper with a fixed
 * trailing 0. toName is not forwarded.
 */
package com.renvovan.rainbowchat.logic.chat_guest.utils;

import android.app.Activity;

import com.renvovan.rainbowchat.logic.chat_friend.utils.ReSendHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;

/**
 * 陌生人聊天中发送失败消息的重发（同好友聊天的重发，普通提醒类型）。
 */
public class TReSendHelper
{
	public static void reSend(Activity activity, Message message, String toUid, String toName)
	{
		ReSendHelper.reSend(activity, message, toUid, 0);
	}
}
