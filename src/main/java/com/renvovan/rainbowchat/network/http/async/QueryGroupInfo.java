/*
 * Fetches one group's details by group id for the current user in the background, then on the UI
 * thread decides what to show. doInBackground keeps both arguments in fields so onPostExecuteImpl
 * can log them, and returns the raw server response. When the reply says the user is still a
 * member, the in-memory group list and the matching local LitePal row are refreshed and the group
 * info screen opens. Otherwise the group is removed from the in-memory list and a tip dialog is
 * shown.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.GroupInfoDB;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.List;

import org.litepal.LitePal;

/**
 * !! 本异步用来根据群id查询群信息的过程任务。
 * */
public class QueryGroupInfo extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
{
	private final static String TAG = QueryGroupInfo.class.getSimpleName();

	/** 要查询的群ID */
	private String gid = null;
	/** 当前用户id */
	private String myUserId = null;

	public QueryGroupInfo(Activity context)
	{
		// Hands the activity and its localized loading text to DataLoadingAsyncTask.
		super(context, context.getString(R.string.general_loading));
	}

	@Override
	protected DataFromServer doInBackground(Object... args)
	{
		// Callers must pass the group id at index 0 and the user id at index 1, both as Strings; a
		// missing or non-String argument throws here.
		this.gid = (String)args[0];
		this.myUserId = (String)args[1];

		return HttpRestHelper.submitGetGroupInfoToServer(this.gid, this.myUserId);
	}

	@Override
	protected void onPostExecuteImpl(Object result) {

		// The result's toString() text is parsed as JSON with "code" and "data" fields; a null
		// result leaves all three locals null, so the flow falls through to the dialog.
		JSONObject jsonObject = result == null ? null : JSONObject.parseObject(result.toString());
		String data = jsonObject == null ? null : jsonObject.getString("data");
		String code = jsonObject == null ? null : jsonObject.getString("code");

		// Starts as failed and is cleared only on the membership branch, so a null result, a code
		// other than "200", empty data or an unparsable group all end in the dialog.
		boolean quiredGroupInfoFailed = true;
		if(result !=null && "200".equals(code) && data !=null && data.length()>0)
		{
			GroupInfo groupInfo = HttpRestHelper.parseGetGroupInfoFromServer(data);
			if(groupInfo !=null)
			{
				// 我是否在此群里的标识
				if(groupInfo.getImIsInGroup() == 1)
				{
					// Only getImIsInGroup() equal to 1 counts as membership; any other value takes
					// the removal branch.
					quiredGroupInfoFailed = false;

					Log.i(TAG, "【查询群信息】gid="+gid+", myUserId="+myUserId+" 【结果：YES-我在此群内】(尝试更新群列表缓存中的信息为最新）");
					MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().updateGroup(groupInfo);


					// Local rows are keyed by the local user's id string-concatenated with the
					// group id, e.g. "12" + "345" gives "12345"; only the first match is updated,
					// and no row is created when none exists.
					List<GroupInfoDB> groupInfoDBList = LitePal.where("g_iduserid = ?",
							MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + groupInfo.getId()
					).find(GroupInfoDB.class);
					if (groupInfoDBList != null && groupInfoDBList.size() > 0) {
						GroupInfoDB groupInfoDB = groupInfoDBList.get(0);
						groupInfoDB.setGroupName(groupInfo.getGroupName());
						groupInfoDB.setGroupNum(groupInfo.getGroupNum());
						groupInfoDB.setGroupOwnerUid(groupInfo.getGroupOwnerUid());
						groupInfoDB.setGroupMaxCount(groupInfo.getGroupMaxCount());
						groupInfoDB.setGroupCreateUid(groupInfo.getGroupCreateUid());
						groupInfoDB.setPicture(groupInfo.getPicture());
						groupInfoDB.setCreateTime(groupInfo.getCreateTime());
						groupInfoDB.setUpdateTime(groupInfo.getUpdateTime());
						groupInfoDB.setStatus(groupInfo.getStatus());
						groupInfoDB.setGroupMemberCount(groupInfo.getGroupMemberCount());
						groupInfoDB.setG_id(groupInfo.getId());
						groupInfoDB.setG_name(groupInfo.getGroupName());
						groupInfoDB.setPermission(groupInfo.getPermission());
						groupInfoDB.setMutestatus(groupInfo.getMutestatus());
						groupInfoDB.setMessageContent(groupInfo.getMessageContent());
						groupInfoDB.setRemarks(groupInfo.getRemarks());
						// The boolean taboo flag is stored as 1 or 0 in the local column.
						if (groupInfo.isTaboo()) {
							groupInfoDB.setTaboo(1);
						} else {
							groupInfoDB.setTaboo(0);
						}
						groupInfoDB.update(groupInfoDB.getId());
					}

					// 查询到群信息，打开群信息界面
					((Activity)context).startActivityForResult(IntentFactory.createGroupInfoIntent((Activity)context, groupInfo), 1006);
				}
				else
				{
					// 提示用户群已不存在了
					quiredGroupInfoFailed = true;

					Log.i(TAG, "【查询群信息】gid="+gid+", myUserId="+myUserId+" 【结果：NO-我已不在此群内！】(尝试清除群列表缓存中的记录）");
					// Only the in-memory list entry is removed; this method leaves any local
					// GroupInfoDB row untouched.
					MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().remove(groupInfo.getId());
				}
			}
		}
		
		if(quiredGroupInfoFailed)
		{
			// Reached by every failure path, including the not-a-member branch, with the same
			// fixed message.
			new AlertDialog.Builder(context)
				.setTitle(R.string.general_tip)
				.setMessage("没有查到该群信息，该群已解散或您已不在群内！")
				.setNegativeButton(R.string.general_ok, null)
				.show();
		}
	}
}
