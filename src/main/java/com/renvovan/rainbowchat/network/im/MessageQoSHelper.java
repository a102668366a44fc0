/*
 * Handles a delivery acknowledgement by looking up the sent message by fingerprint in a provider's
 * pending map, marking it and notifying observers. One-to-one chats and group chats reach the same
 * logic through different providers.
 */
package com.renvovan.rainbowchat.network.im;

import android.content.Context;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MessagesProvider;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;

/**
 * 消息送达应答（QoS）处理：在已发消息的ghost列表中按指纹找到原消息并标记为已送达。
 */
public class MessageQoSHelper
{
	/** 一对一聊天消息的送达应答，找到原消息时返回true。 */
	public static boolean processMessagesBeReceived_forLoverChat(Context context, String fingerPrint)
	{
		return beReceived(MyApplication.getInstance(context).getIMClientManager().getMessagesProvider(), fingerPrint);
	}

	/** 群聊消息的送达应答，找到原消息时返回true。 */
	public static boolean processMessagesBeReceived_forGroupChat(Context context, String fingerPrint)
	{
		return beReceived(MyApplication.getInstance(context).getIMClientManager().getGroupsMessagesProvider(), fingerPrint);
	}

	private static boolean beReceived(MessagesProvider provider, String fingerPrint)
	{
		// A fingerprint that is not in the map returns false and changes nothing.
		Message m = provider.getAllFriendsMessagesGhostForNoReceived().get(fingerPrint);
		if(m == null)
			return false;
		// The status is set on the message object before observers are notified, so a redraw
		// already sees it.
		m.setSendStatus(1);
		provider.friendReceivedMessage(fingerPrint);
		provider.notifyAllObserver();
		return true;
	}
}
