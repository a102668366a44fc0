/*
 * Holds process-wide IM client state: the logged-in user, two event listeners, data providers for
 * friends, groups, alarms, one-to-one messages and group messages, and which chat or video screen
 * is in front. The providers are built together with the manager. The listeners are created
 * lazily: each listener getter first calls initMobileIMSDK, whose flag makes creation happen once,
 * so callers need not initialise in any set order. The front-screen fields and the notice flag are
 * plain holders that screens set and clear, and nothing here synchronises access to them.
 */
package com.renvovan.rainbowchat;

import android.app.Activity;
import android.content.Context;

import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.impl.FriendsListProvider;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MessagesProvider;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.network.im.ChatBaseEventListener;
import com.renvovan.rainbowchat.network.im.ChatMessageEventListener;

/**
 * IM客户端的全局管理者：持有当前登录用户、事件监听器，以及好友、群、会话、消息等数据提供者。
 */
public class IMClientManager
{
	private Context context;
	/**
	 * Set only after both listeners exist and never reset, so a manager builds its listeners at
	 * most once.
	 */
	private boolean init = false;

	/** 当前登录用户（未登录时为null） */
	private RosterElementEntity1 localUserInfo = null;

	private ChatBaseEventListener baseEventListener;
	private ChatMessageEventListener transDataListener;

	private FriendsListProvider friendsListProvider = new FriendsListProvider();
	private GroupsProvider groupsProvider = new GroupsProvider();
	private AlarmsProvider alarmsProvider;
	private MessagesProvider messagesProvider = new MessagesProvider();
	/**
	 * A second instance of the same provider type, keeping group messages apart from one-to-one
	 * ones.
	 */
	private MessagesProvider groupsMessagesProvider = new MessagesProvider();

	/** 是否弹出新消息通知（消息列表界面在前台时为false） */
	private boolean messageNoti = true;
	/** 正在前台聊天的好友uid */
	private String currentFrontChattingUserUID = null;
	/** 正在前台临时聊天的用户uid */
	private String currentFrontTempChattingUserUID = null;
	/** 正在前台聊天的群id */
	private String currentFrontGroupChattingGroupID = null;
	/** 正在进行的视频聊天界面 */
	private Activity currentVideoChattingActivity = null;

	public IMClientManager(Context context)
	{
		this.context = context;
		// Needs the context, unlike the other providers, so it is built here rather than at its
		// field.
		this.alarmsProvider = new AlarmsProvider(context);
	}

	/** 创建IM事件监听器（只做一次）。 */
	public void initMobileIMSDK()
	{
		if(init)
			return;
		baseEventListener = new ChatBaseEventListener(context);
		transDataListener = new ChatMessageEventListener(context);
		init = true;
	}

	public ChatBaseEventListener getBaseEventListener()
	{
		// Called first, so this getter never returns null for want of an earlier init.
		initMobileIMSDK();
		return baseEventListener;
	}

	public ChatMessageEventListener getTransDataListener()
	{
		initMobileIMSDK();
		return transDataListener;
	}

	public RosterElementEntity1 getLocalUserInfo()
	{
		return localUserInfo;
	}

	public void setLocalUserInfo(RosterElementEntity1 localUserInfo)
	{
		// null marks the logged-out state.
		this.localUserInfo = localUserInfo;
	}

	public FriendsListProvider getFriendsListProvider()
	{
		return friendsListProvider;
	}

	public GroupsProvider getGroupsProvider()
	{
		return groupsProvider;
	}

	public AlarmsProvider getAlarmsProvider()
	{
		return alarmsProvider;
	}

	public MessagesProvider getMessagesProvider()
	{
		return messagesProvider;
	}

	public MessagesProvider getGroupsMessagesProvider()
	{
		return groupsMessagesProvider;
	}

	public boolean getMessageNoti()
	{
		return messageNoti;
	}

	public void setMessageNoti(boolean messageNoti)
	{
		this.messageNoti = messageNoti;
	}

	public String getCurrentFrontChattingUserUID()
	{
		return currentFrontChattingUserUID;
	}

	public void setCurrentFrontChattingUserUID(String uid)
	{
		this.currentFrontChattingUserUID = uid;
	}

	public String getCurrentFrontTempChattingUserUID()
	{
		return currentFrontTempChattingUserUID;
	}

	public void setCurrentFrontTempChattingUserUID(String uid)
	{
		this.currentFrontTempChattingUserUID = uid;
	}

	public String getCurrentFrontGroupChattingGroupID()
	{
		return currentFrontGroupChattingGroupID;
	}

	public void setCurrentFrontGroupChattingGroupID(String gid)
	{
		this.currentFrontGroupChattingGroupID = gid;
	}

	public Activity getCurrentVideoChattingActivity()
	{
		return currentVideoChattingActivity;
	}

	public void setCurrentVideoChattingActivity(Activity activity)
	{
		this.currentVideoChattingActivity = activity;
	}
}
