/*
 * Holds the logged-in user's groups in one observable list and offers lookup, replace and remove
 * by group id. A refresh fetches the groups from the server in the background and replaces the
 * whole list through putGroups. Lookups scan the list in order, comparing ids, so a null gid never
 * matches. The static helpers read the local user from the application to decide ownership and a
 * user's display name in a group.
 */
package com.renvovan.rainbowchat.logic.chat_group.impl;

import android.content.Context;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.async.RefreshGroupsAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/**
 * 当前登录用户所在的群列表（内存中，供各界面显示与查询）。
 */
public class GroupsProvider
{
	private ArrayListObservable<GroupInfo> groupsData = new ArrayListObservable<GroupInfo>();

	/**
	 * @param refresh true时同时从服务端刷新群列表
	 */
	public ArrayListObservable<GroupInfo> getGroupsListData(Context context, boolean refresh)
	{
		// The current list is returned at once; a refresh fills it later and notifies its
		// observers.
		if(refresh)
			refreshGroupsListAsync(context, null, null);
		return groupsData;
	}

	/** 从服务端取群列表，存入本地库后放入列表。 */
	public void refreshGroupsListAsync(Context context, Observer sucessObs, Observer failObs)
	{
		new RefreshGroupsAsyncTask(context, sucessObs, failObs)
		{
			@Override
			protected void postData(List<GroupInfo> dataList)
			{
				// Server results replace the whole list.
				putGroups(dataList);
			}
		}.execute();
	}

	public static DataFromServer getGroupsListFromServer(Context context)
	{
		return HttpRestHelper.submitGetGroupsListFromServer(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUserId());
	}

	public void putGroups(List<GroupInfo> groups)
	{
		// Edits go to the backing list, so observers get one addAll notice with null data rather
		// than one per element; null input leaves the list empty.
		groupsData.getDataList().clear();
		if(groups != null)
			groupsData.getDataList().addAll(groups);
		groupsData.notifyObservers(new ArrayListObservable.UpdateDataToObserver<GroupInfo>(ArrayListObservable.UpdateTypeToObserver.addAll, null));
	}

	/** 加入一个群，已有同id的群时替换之。 */
	public void putGroup(GroupInfo group)
	{
		if(group == null)
			return;
		// The old entry is removed from the backing list with no notice; only the add below goes
		// through the observable.
		int index = getIndex(group.getId());
		if(index != -1)
			groupsData.getDataList().remove(index);
		groupsData.add(group);
	}

	/** 用新的群信息替换列表中同id的群（不在列表中时不加入）。 */
	public void updateGroup(GroupInfo group)
	{
		// A null group or an unknown id changes nothing. Otherwise the entry is replaced where it
		// stands, and observers get one update carrying the new group.
		int index = group == null ? -1 : getIndex(group.getId());
		if(index != -1)
		{
			groupsData.getDataList().set(index, group);
			groupsData.notifyObservers(new ArrayListObservable.UpdateDataToObserver<GroupInfo>(ArrayListObservable.UpdateTypeToObserver.unknow, group));
		}
	}

	public int getIndex(String gid)
	{
		ArrayList<GroupInfo> list = groupsData.getDataList();
		for(int i = 0; i < list.size(); i++)
		{
			if(list.get(i).getId() != null && list.get(i).getId().equals(gid))
				return i;
		}
		return -1;
	}

	public GroupInfo getGroupInfoByGid(String gid)
	{
		int index = getIndex(gid);
		return index == -1 ? null : groupsData.get(index);
	}

	public void remove(String gid)
	{
		int index = getIndex(gid);
		if(index != -1)
			groupsData.remove(index);
	}

	public void remove(int index, boolean notifyObserver)
	{
		// Out-of-range indices are ignored. When notifyObserver is false, the removal goes to the
		// backing list and no observer is told.
		if(index < 0 || index >= groupsData.size())
			return;
		if(notifyObserver)
			groupsData.remove(index);
		else
			groupsData.getDataList().remove(index);
	}

	public int size()
	{
		return groupsData.size();
	}

	public void clear()
	{
		groupsData.clear();
	}

	/** 本地用户是否为群主。 */
	public static boolean isGroupOwner(String groupOwnerUid)
	{
		RosterElementEntity1 u = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
		// False when no local user is loaded or the owner uid is null; the uid is compared with
		// the local user's getId().
		return u != null && groupOwnerUid != null && groupOwnerUid.equals(u.getId());
	}

	/** 群内显示名：有群昵称用群昵称，否则用用户昵称。 */
	public static String getMickNameInGroup(String groupAlias, String nickname)
	{
		// An empty alias counts as missing; for example, ("", "Tom") gives "Tom" and ("Boss",
		// "Tom") gives "Boss".
		return groupAlias != null && groupAlias.length() > 0 ? groupAlias : nickname;
	}

	/** 本地用户在群中的显示名（群昵称，没有时为用户昵称）。 */
	public static String getMyNickNameInGroup(Context context, String gid)
	{
		GroupInfo g = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid);
		RosterElementEntity1 u = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		// Falls back to the nickname when the group is not in the list or has no alias, and
		// returns null if the nickname is also missing or there is no local user.
		return getMickNameInGroup(g == null ? null : g.getMyGroupAlias(), u == null ? null : u.getUserNickname());
	}

	/** 同{@link #getMyNickNameInGroup}，但不会返回null。 */
	public static String getMyNickNameInGroupEx(Context context, String gid)
	{
		String n = getMyNickNameInGroup(context, gid);
		return n == null ? "" : n;
	}
}
