/*
 * Stores an outgoing stranger-chat message through the friend-chat data helper and returns that
 * helper's result unchanged.
 */
package com.renvovan.rainbowchat.logic.chat_guest.utils;

import android.content.Context;

import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;

/**
 * 陌生人聊天的本地消息数据（与好友聊天共用按uid存放的消息列表，提醒类型为普通）。
 */
public class TChatDataHelper
{
	public static Message addChatMessageData_outgoing(Context context, String uid, Message msg)
	{
		// The fixed trailing 0 is the only argument this wrapper adds.
		return ChatDataHelper.addChatMessageData_outgoing(context, uid, msg, 0);
	}
}
