/*
 * Gives code one shared instance that holds a VcController, and reaches the P2P controller
 * singleton. It also opens the audio/video call screen. Both static entry points start
 * VideoActivityNew with the same three extras: receive, toAccount and type. They differ only in
 * the receive flag, which is false when the peer accepted our request and true when we accepted
 * theirs.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.app.Activity;
import android.content.Intent;

import com.vc.core.VcController;

import net.x52im.rainbowav.sdk.P2PController;

/**
 * 实时音视频(P2P)的入口：持有音频引擎和P2P信令控制器，并负责打开音视频聊天界面。
 */
public class VVP2PProvider
{
	private static VVP2PProvider instance = null;

	private VcController vcController = new VcController();

	public static VVP2PProvider getInstance(Activity activity)
	{
		// The instance is created on the first call and then reused; the activity argument plays
		// no part in it.
		if(instance == null)
			instance = new VVP2PProvider();
		return instance;
	}

	public P2PController getP2PController()
	{
		return P2PController.getInstance();
	}

	public VcController getVcController()
	{
		return vcController;
	}

	/**
	 * 对方同意了本端发起的请求：以发起端身份进入音视频聊天界面。
	 */
	public static void acceptRequest(Activity activity, int chatType, long toAccount, String nickName)
	{
		openAVChat(activity, chatType, toAccount, false);
	}

	/**
	 * 本端同意了对方的请求：以接收端身份进入音视频聊天界面。
	 */
	public static void startAVChat(Activity activity, int chatType, long toAccount, String nickName)
	{
		openAVChat(activity, chatType, toAccount, true);
	}

	private static void openAVChat(Activity activity, int chatType, long toAccount, boolean receive)
	{
		activity.startActivity(new Intent(activity, VideoActivityNew.class)
				.putExtra("receive", receive).putExtra("toAccount", toAccount).putExtra("type", chatType));
	}
}
