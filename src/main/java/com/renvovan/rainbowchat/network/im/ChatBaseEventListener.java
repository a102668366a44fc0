/*
 * Receives the IM SDK's connection events (a login response and a link close) and passes them on
 * to up to three optional observers, each registered through a setter. On a successful login (code
 * 0), the launch observer is notified once and then cleared, and two async requests fetch the
 * offline chat messages and the offline friend requests. The network-status observer and the
 * video-chat observer are notified on both events, whatever the code. A link close also marks
 * every friend in the shared friend-list provider as offline.
 */
package com.renvovan.rainbowchat.network.im;

import android.content.Context;
import android.util.Log;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VideoActivityNew;
import com.renvovan.rainbowchat.network.http.async.QueryOfflineBeAddFriendsReqAsync;
import com.renvovan.rainbowchat.network.http.async.QueryOfflineChatMsgAsync;

import java.util.Observer;

import net.x52im.mobileimsdk.android.event.ChatBaseEvent;

/**
 * 底层框架的“登录响应”、“连接断开”事件监听器回调实现。
 *
 */
public class ChatBaseEventListener implements ChatBaseEvent
{
	private static final String TAG = ChatBaseEventListener.class.getSimpleName();
	
	/** 上下文对象 */
	private Context context = null;
	
	/** 用于“视频、实时语音聊天时”的“网络断开”、“登陆回执”事件的观察者 */
	private VideoActivityNew.BaseEventForVideoChatObserver baseEventForVideoChatObserver = null; 
	
	/** 登录时的观察者对象 */
	private Observer loginOkForLaunchObserver = null; 
	
	/** “网络状态变化”观察者对象：在连接断开和收到登录响应时被通知 */
	private Observer networkStatusObserver = null; 
	
	/**
	 * 构造函数。
	 * 
	 * @param context App的上下文
	 */
	public ChatBaseEventListener(final Context context)
	{
		this.context = context;
	}
	
	/**
	 * 实现框架的“连接断开”事件回调处理方法。
	 */
	@Override
	public void onLinkClose(int code)
	{
		Log.e(TAG, "服务器连接已断开，error："+code);
		
		// 通知已注册的观察者
		if(this.networkStatusObserver != null)
			this.networkStatusObserver.update(null, null);
		
		if(baseEventForVideoChatObserver != null)
			baseEventForVideoChatObserver.onChatLinkCloseMessage_atVideoChatting(code);
		
		// This runs on every link close, whatever the error code, so the friend list shows
		// everyone offline after any disconnect.
		MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().offlineAll();
	}

	/**
	 * 实现框架的“登录响应”事件回调处理方法。
	 */
	@Override
	public void onLoginResponse(int code)
	{	
		// Only code 0 counts as success; any other code is logged and skips the offline fetch, but
		// the observers below are still notified.
		if(code == 0)
		{
			Log.i(TAG, "连接IM服务器成功！服务端响应码="+code);
			
			// 通知已注册的观察者（只通知一次）
			if(loginOkForLaunchObserver != null)
			{
				// The launch observer receives the response code (always 0 here) as its argument.
				loginOkForLaunchObserver.update(null, code);
				// Clearing the reference makes this a one-shot notification: a later successful
				// login, such as a reconnect, will not call it again unless it is registered again
				// through the setter.
				loginOkForLaunchObserver = null;
			}

			// The offline queries start only after a successful login, because they rely on the
			// session that the login has just set up.
			afterLinkSucess();
		}
		else
		{
			Log.e(TAG, "与IM服务器连接失败，错误代码："+code);
		}
		
		// 通知已注册的观察者
		if(networkStatusObserver != null)
			networkStatusObserver.update(null, null);
		
		// >>> 通知实时视频界面观察者登陆结果
		if(baseEventForVideoChatObserver != null)
			baseEventForVideoChatObserver.onChatLoginMessage_atVideoChatting(code);
	}
	
	/**
	 * 连接建立成功后自动要做的事情（主要是立即向服务器发起离线消息的查询）。
	 */
	private void afterLinkSucess()
	{
		// 从服务器上把离线消息取出
		new QueryOfflineChatMsgAsync(this.context, null).execute();
		
		// 从服务端拉取加好友的离线请求
		new QueryOfflineBeAddFriendsReqAsync(context).execute();
	}
	
	//——————————————————————————————————————————————以下是getter/setter
	
	public Observer getLoginOkForLaunchObserver() {
		return loginOkForLaunchObserver;
	}

	public void setLoginOkForLaunchObserver(Observer loginOkForLaunchObserver) {
		this.loginOkForLaunchObserver = loginOkForLaunchObserver;
	}

	public VideoActivityNew.BaseEventForVideoChatObserver getBaseEventForVideoChatObserver() {
		return baseEventForVideoChatObserver;
	}

	public void setBaseEventForVideoChatObserver(
			VideoActivityNew.BaseEventForVideoChatObserver baseEventForVideoChatObserver) {
		this.baseEventForVideoChatObserver = baseEventForVideoChatObserver;
	}

	public Observer getNetworkStatusObserver() {
		return networkStatusObserver;
	}

	public void setNetworkStatusObserver(Observer networkStatusObserver) {
		this.networkStatusObserver = networkStatusObserver;
	}
}
