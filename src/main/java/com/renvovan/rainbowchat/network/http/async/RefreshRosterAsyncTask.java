/*
 * Refreshes the user's friend list after login. doInBackground fetches it through
 * FriendsListProvider, and onPostExecute on the UI thread parses the JSON reply, upserts each
 * friend into the local FriendInfoDB table, then rebuilds FriendInfo objects from all of the
 * user's stored rows and passes them to the subclass's postData. Every stored friend, including
 * ones the server no longer sent, is marked offline in both the rows and the posted objects.
 * Success sets MyApplication.FriendList and notifies the success observer after postData; the
 * failure paths notify only the failure observer.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.FriendInfoDB;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.chat_friend.impl.FriendsListProvider;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.litepal.LitePal;

/**
 * 通过http异步任务去请求获得好友列表的过程类。
 * 
 * */
public abstract class RefreshRosterAsyncTask extends AsyncTask<String, Integer, DataFromServer>
{
	private final static String TAG = RefreshRosterAsyncTask.class.getSimpleName();
	
	// 成功登录后的回调函数
	private Observer afterLoginIMServerSucessObs;
	// 登录失败的回调函数
	private Observer afterLoginHttpServerFailObs;
	
	private Context context = null;
	
	/**
	 * Either observer may be null; both are called as update(null, null), a signal with no data.
	 */
	public RefreshRosterAsyncTask(Context context, Observer afterLoginIMServerSucessObs, Observer afterLoginHttpServerFailObs)
	{
		this.context = context;
		this.afterLoginIMServerSucessObs = afterLoginIMServerSucessObs;
		this.afterLoginHttpServerFailObs = afterLoginHttpServerFailObs;
	}
	
	@Override
	protected DataFromServer doInBackground(String... params)
	{
		return FriendsListProvider.getRosterDatasFromServer(this.context);
	}
	
	/**
	 * Receives the list rebuilt from database rows, not the raw server list, before the success
	 * observer runs.
	 */
	protected abstract void postData(ArrayList<FriendInfo> data);

	@Override
	protected void onPostExecute(DataFromServer result)
	{
		// A null return value goes straight to the failure observer; a return value that is not a
		// StringBuilder ends the method without calling either observer.
		if(result.getReturnValue() != null)
		{
			if (result.getReturnValue() instanceof StringBuilder)
			{
				JSONObject jsonObject = JSONObject.parseObject(((StringBuilder)result.getReturnValue()).toString());
				String data = jsonObject.getString("data");
				String code = jsonObject.getString("code");
				// Success needs isSuccess() and a code of "200"; equals is called on code, so the
				// reply must contain a code field.
				if (result != null && result.isSuccess() && code.equals("200"))
				{
					// A "200" code with empty data posts nothing and calls the failure observer.
					if (data != null && data.length() > 0) {

						RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();

						ArrayList<FriendInfo> friendInfoListArr = HttpRestHelper.parseGetRosterFromServer(data);

						//保存到DB
						if (friendInfoListArr != null && friendInfoListArr.size() > 0) {
							for (FriendInfo f : friendInfoListArr) {
								// Rows are keyed by the local user id concatenated with the friend
								// id, e.g. "12" + "77" gives "1277"; the first match is
								// overwritten and updated by its row id, otherwise a new row with
								// that key and the user id is saved.
								List<FriendInfoDB> queryDB = LitePal.where("useridfriendid = ?", localUserInfo.getId() + f.getId()).find(FriendInfoDB.class);
								if (queryDB != null && queryDB.size() > 0) {
									FriendInfoDB friends = queryDB.get(0);
									friends.setUserAccount(f.getUserAccount());
									friends.setUserEmail(f.getUserEmail());
									friends.setUserNickname(f.getUserNickname());
									friends.setUserFaceUrl(f.getUserFaceUrl());
									friends.setIdStr(f.getIdStr());
									friends.setRemarks(f.getRemarks());
									// createTime is stored as text through String.valueOf.
									friends.setCreateTime(String.valueOf(f.getCreateTime()));
									friends.setUserSex(f.getUserSex());
									// Stored rows always start as offline, "0", whatever the
									// server sent.
									friends.setIsOnline("0");
									friends.setStatus(f.getStatus());
									// The black state is kept twice, as the boolean black and as
									// frblack 1 or 0; the rebuild below reads only frblack.
									if (f.isBlack()) {
										friends.setFrblack(1);
									} else {
										friends.setFrblack(0);
									}
									friends.setBlack(f.isBlack());
									friends.setUserFriendAlias(f.getUserFriendAlias());
									friends.update(friends.getId());

								} else {
									FriendInfoDB friends = new FriendInfoDB();
									friends.setUseridfriendid(localUserInfo.getId() + f.getId());
									friends.setUserid(localUserInfo.getId());
									friends.setUserAccount(f.getUserAccount());
									friends.setUserEmail(f.getUserEmail());
									friends.setUserNickname(f.getUserNickname());
									friends.setUserFaceUrl(f.getUserFaceUrl());
									friends.setIdStr(f.getIdStr());
									friends.setRemarks(f.getRemarks());
									friends.setCreateTime(String.valueOf(f.getCreateTime()));
									friends.setUserSex(f.getUserSex());
									friends.setIsOnline("0");
									friends.setStatus(f.getStatus());
									friends.setBlack(f.isBlack());
									if (f.isBlack()) {
										friends.setFrblack(1);
									} else {
										friends.setFrblack(0);
									}
									friends.setUserFriendAlias(f.getUserFriendAlias());
									friends.save();
								}
							}
						}

						// Reads every stored row for the user, so friends missing from this reply
						// are still posted.
						List<FriendInfoDB> queryDBList = LitePal.where("userid = ?", localUserInfo.getId()).find(FriendInfoDB.class);
						ArrayList<FriendInfo> queryFriendDBList = new ArrayList<>();
						for (FriendInfoDB f : queryDBList) {
							// Both branches build and add the entity, so blacklisted friends are
							// posted too. The else branch marks the entity black when frblack is set.
							if (f.getFrblack() != null && f.getFrblack() == 0) {
								FriendInfo entity = new FriendInfo();
								// Both id and idStr come from the stored idStr.
								entity.setId(f.getIdStr());
								entity.setUserAccount(f.getUserAccount());
								entity.setUserEmail(f.getUserEmail());
								entity.setUserNickname(f.getUserNickname());
								entity.setUserFaceUrl(f.getUserFaceUrl());
								entity.setIdStr(f.getIdStr());
								entity.setRemarks(f.getRemarks());
								entity.setCreateTime(f.getCreateTime());
								entity.setUserSex(f.getUserSex());
								entity.setIsOnline("0");
								entity.setStatus(f.getStatus());
								entity.setUserFriendAlias(f.getUserFriendAlias());
								entity.setIcon(f.isIcon());
								queryFriendDBList.add(entity);
							} else {
								FriendInfo entity = new FriendInfo();
								entity.setId(f.getIdStr());
								entity.setUserAccount(f.getUserAccount());
								entity.setUserEmail(f.getUserEmail());
								entity.setUserNickname(f.getUserNickname());
								entity.setUserFaceUrl(f.getUserFaceUrl());
								entity.setIdStr(f.getIdStr());
								entity.setRemarks(f.getRemarks());
								entity.setCreateTime(f.getCreateTime());
								entity.setUserSex(f.getUserSex());
								entity.setIsOnline("0");
								entity.setStatus(f.getStatus());
								// A row with a null frblack also lands in this branch, and is
								// posted with black false.
								entity.setBlack(f.getFrblack() != null);
								entity.setUserFriendAlias(f.getUserFriendAlias());
								entity.setIcon(f.isIcon());
								queryFriendDBList.add(entity);
							}
						}

						this.postData(queryFriendDBList);

						// The logged count is the size of the server list, or 0 if it could not be
						// parsed, not the size of the posted list.
						Log.d(TAG, "好友列表读取成功，共有好友数："+(friendInfoListArr !=null?friendInfoListArr.size():0));

						// Static flag set only on this success path.
						MyApplication.FriendList = true;

						if (afterLoginIMServerSucessObs != null)
							afterLoginIMServerSucessObs.update(null, null);
					} else {
						Log.e(TAG, "好友列表从服务端获取失败.");

						if (afterLoginHttpServerFailObs != null)
							afterLoginHttpServerFailObs.update(null, null);
					}
				} else {
					Log.e(TAG, "好友列表从服务端获取失败.");

					if (afterLoginHttpServerFailObs != null)
						afterLoginHttpServerFailObs.update(null, null);
				}
			}
		}else{
			Log.e(TAG, "好友列表从服务端获取失败.");
			
			if (afterLoginHttpServerFailObs != null)
				afterLoginHttpServerFailObs.update(null, null);
		}
	}
	
}
