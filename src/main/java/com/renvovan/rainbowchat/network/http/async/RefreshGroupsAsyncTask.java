/*
 * Refreshes the user's group list after login. doInBackground fetches it through GroupsProvider,
 * and onPostExecute on the UI thread parses the JSON reply and upserts every group into the local
 * GroupInfoDB table. It then reads back all of that user's rows and hands them to the subclass's
 * postData, so the posted list also holds groups stored earlier that the server no longer
 * returned. After postData, MyApplication.GroupsList is set and the success observer is notified;
 * each failure path notifies only the failure observer.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.GroupInfoDB;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.litepal.LitePal;

/**
 * 通过http异步任务去请求获得群列表的过程类。
 * 
 * */
public abstract class RefreshGroupsAsyncTask extends AsyncTask<String, Integer, DataFromServer>
{
	private final static String TAG = RefreshRosterAsyncTask.class.getSimpleName();
	
	// 成功登录后的回调函数
	private Observer afterLoginIMServerSucessObs;
	// 登录失败的回调函数
	private Observer afterLoginHttpServerFailObs;
	
	private Context context = null;
	
	
	/**
	 * Either observer may be null; each is called as update(null, null), so it gets a signal but
	 * no data.
	 */
	public RefreshGroupsAsyncTask(Context context, Observer afterLoginIMServerSucessObs, Observer afterLoginHttpServerFailObs)
	{
		this.context = context;
		this.afterLoginIMServerSucessObs = afterLoginIMServerSucessObs;
		this.afterLoginHttpServerFailObs = afterLoginHttpServerFailObs;
	}
	
	@Override
	protected DataFromServer doInBackground(String... params)
	{
		return GroupsProvider.getGroupsListFromServer(this.context);
	}
	
	/**
	 * Called on the UI thread with the list rebuilt from local rows, before the success observer
	 * runs.
	 */
	protected abstract void postData(List<GroupInfo> dataList);

	@Override
	protected void onPostExecute(DataFromServer result)
	{
		if (result != null && result.isSuccess())
		{
			// A successful result must carry its reply as a StringBuilder, and the reply must
			// contain a code field because equals is called on it.
			JSONObject jsonObject = JSONObject.parseObject(((StringBuilder)result.getReturnValue()).toString());
			String data = jsonObject.getString("data");
			String code = jsonObject.getString("code");
			if ( code.equals("200")&&data!= null && data.length()>0 ) {

				List<GroupInfo> groupInfos = HttpRestHelper.parseGetGroupsListFromServer(data);
				// Writes the server groups to the database before reading them back, so postData
				// sees the fresh values.
				updateRosterToDB(groupInfos);

				List<GroupInfo> queryOfflineGroupsAsyncList = new ArrayList<>(); //存储群组列表
				RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
				// Every row for the local user id, not only those just written, is turned back
				// into a GroupInfo.
				List<GroupInfoDB> queryRoster = LitePal.where("userid = ?", localUserInfo.getId()).find(GroupInfoDB.class);
				for (GroupInfoDB g : queryRoster) {
					GroupInfo groupInfo = new GroupInfo();

					groupInfo.setGroupName(g.getGroupName());
					groupInfo.setGroupNum(g.getGroupNum());
					groupInfo.setGroupOwnerUid(g.getGroupOwnerUid());
					groupInfo.setGroupMaxCount(g.getGroupMaxCount());
					groupInfo.setGroupCreateUid(g.getGroupCreateUid());
					groupInfo.setPicture(g.getPicture());
					groupInfo.setCreateTime(g.getCreateTime());
					groupInfo.setUpdateTime(g.getUpdateTime());
					// A null mute status in the row is posted as 0.
					if (g.getMutestatus()!=null) {
						groupInfo.setMutestatus(g.getMutestatus());
					} else {
						groupInfo.setMutestatus(0);
					}
					groupInfo.setGroupMemberCount(g.getGroupMemberCount());
					groupInfo.setG_id(g.getG_id());
					// Both g_id and id are set from the stored g_id, so callers can read either.
					groupInfo.setId(g.getG_id());
					groupInfo.setG_name(g.getG_name());
					groupInfo.setMyGroupRole(g.getMyGroupRole());
					groupInfo.setIcon(g.isIcon());
					groupInfo.setPermission(g.getPermission());
					groupInfo.setMessageContent(g.getMessageContent());
					// taboo is set to true only when the stored column equals 1; otherwise the new
					// GroupInfo keeps its default.
					if (g.getTaboo()!=null&&g.getTaboo()==1) {
						groupInfo.setTaboo(true);
					}

					queryOfflineGroupsAsyncList.add(groupInfo);
				}
				this.postData(queryOfflineGroupsAsyncList);

				// The logged count is the number of groups from the server, which can differ from
				// the size of the posted list.
				Log.d(TAG, "群组列表读取成功，共有群组数："+groupInfos.size());

				// Static flag set only on this success path.
				MyApplication.GroupsList = true;

				if (afterLoginIMServerSucessObs != null)
					afterLoginIMServerSucessObs.update(null, null);
			}else {

				Log.e(TAG, "群组列表从服务端获取失败.");

				if (afterLoginHttpServerFailObs != null)
					afterLoginHttpServerFailObs.update(null, null);
			}

		} else {
			Log.e(TAG, "群组列表从服务端获取失败.");

			if (afterLoginHttpServerFailObs != null)
				afterLoginHttpServerFailObs.update(null, null);
		}

	}

	//群组异步数据存储
	private void updateRosterToDB(List<GroupInfo> groupInfoList) {
		// Upserts each group under the key local user id + group id as concatenated strings, e.g.
		// "12" + "345" gives "12345". An existing row has its fields overwritten and is updated by
		// its own row id; otherwise a new row is saved with that key and the user id, which the
		// userid query in onPostExecute relies on.
		RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();

		for (GroupInfo g : groupInfoList) {
			List<GroupInfoDB> queryDB = LitePal.where("g_iduserid = ?", localUserInfo.getId() + g.getId()).find(GroupInfoDB.class);
			if (queryDB != null && queryDB.size() > 0) {
				GroupInfoDB groups = queryDB.get(0);
				groups.setGroupName(g.getGroupName());
				groups.setGroupNum(g.getGroupNum());
				groups.setGroupOwnerUid(g.getGroupOwnerUid());
				groups.setGroupMaxCount(g.getGroupMaxCount());
				groups.setGroupCreateUid(g.getGroupCreateUid());
				groups.setPicture(g.getPicture());
				groups.setCreateTime(g.getCreateTime());
				groups.setUpdateTime(g.getUpdateTime());
				groups.setMutestatus(g.getMutestatus());
				groups.setGroupMemberCount(g.getGroupMemberCount());
				groups.setG_id(g.getId());
				groups.setG_name(g.getGroupName());
				groups.setPermission(g.getPermission());
				groups.setMyGroupRole(g.getMyGroupRole());
				groups.setMessageContent(g.getMessageContent());
				if (g.isTaboo()) {
					groups.setTaboo(1);
				} else {
					groups.setTaboo(0);
				}
				groups.update(groups.getId());
			} else {
				GroupInfoDB groups = new GroupInfoDB();
				groups.setG_iduserid(localUserInfo.getId() + g.getId());
				groups.setUserid(localUserInfo.getId());
				groups.setGroupName(g.getGroupName());
				groups.setGroupNum(g.getGroupNum());
				groups.setGroupOwnerUid(g.getGroupOwnerUid());
				groups.setGroupMaxCount(g.getGroupMaxCount());
				groups.setGroupCreateUid(g.getGroupCreateUid());
				groups.setPicture(g.getPicture());
				groups.setCreateTime(g.getCreateTime());
				groups.setUpdateTime(g.getUpdateTime());
				// On insert a null mute status is simply not set; the update path passes the value
				// through without this check.
				if (g.getMutestatus()!=null) {
					groups.setMutestatus(g.getMutestatus());
				}
				groups.setGroupMemberCount(g.getGroupMemberCount());
				groups.setG_id(g.getId());
				groups.setG_name(g.getGroupName());
				groups.setMyGroupRole(g.getMyGroupRole());
				groups.setPermission(g.getPermission());
				groups.setMessageContent(g.getMessageContent());
				if (g.isTaboo()) {
					groups.setTaboo(1);
				} else {
					groups.setTaboo(0);
				}

				groups.save();
			}
		}
	}
	
}
