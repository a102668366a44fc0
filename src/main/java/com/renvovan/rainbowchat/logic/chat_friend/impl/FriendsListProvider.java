/*
 * Keeps the logged-in user's friends in one observable list shared by the screens and loads that
 * list from the server. refreshRosterAsync runs a paged fetch task, and its result replaces the
 * whole list through putFriends, which then sends observers one addAll update. putFriend, remove
 * and clear change entries through the observable's own add, remove and clear. Lookups by uid scan
 * the list in order and compare getId, so the first friend with an equal id is found.
 */
package com.renvovan.rainbowchat.logic.chat_friend.impl;

import android.content.Context;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.async.FindMyFriendsPageAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/**
 * 当前登录用户的好友列表（内存中，供各界面显示与查询）。
 */
public class FriendsListProvider
{
	private ArrayListObservable<FriendInfo> rosterData = new ArrayListObservable<FriendInfo>();

	/**
	 * @param refresh true时同时从服务端刷新好友列表
	 */
	public ArrayListObservable<FriendInfo> getRosterData(Context context, boolean refresh)
	{
		// Returns the current list at once. With refresh true, a fetch from start time "0"
		// replaces the contents later, so callers should observe the list rather than read it
		// right away.
		if(refresh)
			refreshRosterAsync(context, null, null, "0");
		return rosterData;
	}

	/** 从服务端分页拉取relationshipTime在startTime之后的好友，存入本地库后放入列表。 */
	public void refreshRosterAsync(Context context, Observer sucessObs, Observer failObs, String startTime)
	{
		new FindMyFriendsPageAsyncTask(context, sucessObs, failObs)
		{
			@Override
			protected void postData(ArrayList<FriendInfo> friendInfos)
			{
				putFriends(friendInfos);
			}
		}.execute(startTime);
	}

	public static DataFromServer getFindMyFriendsPage(Context context, String startTime)
	{
		return HttpRestHelper.submitFindMyFriendsPage(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUserId(), startTime);
	}

	public static DataFromServer getRosterDatasFromServer(Context context)
	{
		return HttpRestHelper.submitGetRosterToServer(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUserId());
	}

	public void putFriends(List<FriendInfo> friends)
	{
		// Edits the backing list directly and then sends a single addAll notice, so observers see
		// one update. A null argument leaves the roster empty.
		rosterData.getDataList().clear();
		if(friends != null)
			rosterData.getDataList().addAll(friends);
		rosterData.notifyObservers(new ArrayListObservable.UpdateDataToObserver<FriendInfo>(ArrayListObservable.UpdateTypeToObserver.addAll, null));
	}

	/** 加入一个好友，已有同id的好友时替换之。 */
	public void putFriend(FriendInfo friend)
	{
		if(friend == null)
			return;
		int index = getIndex(friend.getId());
		// Removing the old entry first keeps ids unique. The new entry goes to the end, so a
		// replaced friend moves to the last position.
		if(index != -1)
			rosterData.getDataList().remove(index);
		rosterData.add(friend);
	}

	public int getIndex(String uid)
	{
		ArrayList<FriendInfo> list = rosterData.getDataList();
		for(int i = 0; i < list.size(); i++)
		{
			// Entries with a null id never match, and a null uid always returns -1.
			if(list.get(i).getId() != null && list.get(i).getId().equals(uid))
				return i;
		}
		return -1;
	}

	public boolean remove(int index)
	{
		if(index < 0 || index >= rosterData.size())
			return false;
		rosterData.remove(index);
		return true;
	}

	public FriendInfo getFriendInfoByUid(String uid)
	{
		int index = getIndex(uid);
		return index == -1 ? null : rosterData.get(index);
	}

	public FriendInfo getFriendInfoByUserId(String userId)
	{
		return getFriendInfoByUid(userId);
	}

	public boolean isUserInRoster(String uid)
	{
		return getIndex(uid) != -1;
	}

	/** 把所有好友置为离线（与IM服务器断开时）。 */
	public void offlineAll()
	{
		for(FriendInfo f : rosterData.getDataList())
			f.setIsOnline("0");
		rosterData.notifyObservers(new ArrayListObservable.UpdateDataToObserver<FriendInfo>(ArrayListObservable.UpdateTypeToObserver.unknow, null));
	}

	public void clear()
	{
		rosterData.clear();
	}
}
