/*
 * Groups java.util.Observer implementations that turn observed events into UI actions on a given
 * activity. Each update ignores null data. A video call request opens the incoming-call screen for
 * the uid in data, a voice call request shows a dialog for that uid, and a received gift shows
 * data as a long toast. FriendLiveStatusChangeObs splits a FriendInfo change into online and
 * offline callbacks.
 */
package com.renvovan.rainbowchat.logic.chat_friend.impl;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.logic.chat_friend.vv.IRealTimeVoiceWrapper;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VoiceCallComeDialog;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.Observable;
import java.util.Observer;

/**
 * 各界面共用的观察者：实时音视频请求、收到礼物、好友上下线。
 * 请求类观察者的data为发起方好友的uid。
 */
public class ObserverProvider
{
	/** 收到视频聊天请求：打开来电界面。 */
	public static class ViodeoChatRequestObserver implements Observer
	{
		private Activity activity;

		public ViodeoChatRequestObserver(Activity activity)
		{
			this.activity = activity;
		}

		@Override
		public void update(Observable observable, Object data)
		{
			// data goes through String.valueOf, so any non-null object is taken as the uid text.
			if(data != null)
				activity.startActivity(IntentFactory.createVideoCallComeIntent(activity, String.valueOf(data)));
		}
	}

	/** 不在聊天界面时收到语音聊天请求：弹出来电对话框。 */
	public static class RealTimeVoiceChatRequestForNotIntChatUIObserver implements Observer
	{
		private Activity activity;

		public RealTimeVoiceChatRequestForNotIntChatUIObserver(Activity activity)
		{
			this.activity = activity;
		}

		@Override
		public void update(Observable observable, Object data)
		{
			if(data != null)
				new VoiceCallComeDialog(activity, String.valueOf(data)).show();
		}
	}

	/** 在聊天界面收到语音聊天请求：弹出来电对话框（界面上的语音操作条由wrapper管理）。 */
	public static class RealTimeVoiceChatRequestObserver extends RealTimeVoiceChatRequestForNotIntChatUIObserver
	{
		private View layoutOfRealTimeVoiceOpr;
		private IRealTimeVoiceWrapper realTimeVoiceWrapper;

		public RealTimeVoiceChatRequestObserver(Activity activity, View layoutOfRealTimeVoiceOpr, IRealTimeVoiceWrapper realTimeVoiceWrapper)
		{
			super(activity);
			this.layoutOfRealTimeVoiceOpr = layoutOfRealTimeVoiceOpr;
			this.realTimeVoiceWrapper = realTimeVoiceWrapper;
		}
	}

	/** 收到礼物：提示礼物说明（data为说明文字）。 */
	public static class ReceivedGiftObserverForCommonUI implements Observer
	{
		private Activity activity;

		public ReceivedGiftObserverForCommonUI(Activity activity)
		{
			this.activity = activity;
		}

		@Override
		public void update(Observable observable, Object data)
		{
			if(data != null)
				Toast.makeText(activity, String.valueOf(data), Toast.LENGTH_LONG).show();
		}
	}

	/** 好友上下线（data为状态已变的FriendInfo）。 */
	public static abstract class FriendLiveStatusChangeObs implements Observer
	{
		@Override
		public void update(Observable observable, Object data)
		{
			// Anything that is not a FriendInfo, including null, is ignored.
			if(data instanceof FriendInfo)
			{
				FriendInfo f = (FriendInfo)data;
				// Only an isOnline value of exactly "1" counts as online; "0", null or any other
				// value goes to fireOffline.
				if("1".equals(f.getIsOnline()))
					fireOnline(f.getId(), f.getUserNickname());
				else
					fireOffline(f.getId(), f.getUserNickname());
			}
		}

		protected abstract void fireOnline(String friendUid, String friendNickName);

		protected abstract void fireOffline(String friendUid, String friendNickName);
	}
}
