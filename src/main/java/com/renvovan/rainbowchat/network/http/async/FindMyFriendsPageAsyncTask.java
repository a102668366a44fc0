/*
 * Fetches one page of the logged-in user's friends in the background, then on the main thread
 * upserts each returned friend into the local LitePal table and hands the user's whole stored
 * friend list to the subclass through postData. The response carries a hasNext flag; while it is
 * true, onPostExecute asks the friends list provider for another page, starting from the largest
 * stored relationshipTime, and passes on the same two observers. The success observer is notified
 * after each page whose list is non-empty. The failure observer is notified when the return value
 * is null, the result is not a success, or the code is not 200.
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
 * 从服务端获取当前登陆用户的好友列表的异步线程任务实现类。
 */
public abstract class FindMyFriendsPageAsyncTask extends AsyncTask<String, Integer, DataFromServer>
{
	private final static String TAG = FindMyFriendsPageAsyncTask.class.getSimpleName();
	/**
	 * android上下文对象的引用，来源于本类的构造函数传入。
	 */
	private Context context = null;
	/**
	 * Notified with null arguments after each page whose list was non-empty and stored; forwarded
	 * unchanged to any follow-up page request.
	 */
	private Observer afterLoginIMServerSucessObs;
	/**
	 * Notified with null arguments when the return value is null, the result is not a success, or
	 * the code is not 200; also forwarded to follow-up requests.
	 */
	private Observer afterLoginHttpServerFailObs;

	public FindMyFriendsPageAsyncTask(Context context
			, Observer afterLoginIMServerSucessObs
			, Observer afterLoginHttpServerFailObs)
	{
		this.context = (context);
		this.afterLoginIMServerSucessObs = afterLoginIMServerSucessObs;
		this.afterLoginHttpServerFailObs = afterLoginHttpServerFailObs;
	}
	@Override
	protected DataFromServer doInBackground(String... strings) {
		// Only strings[0] is forwarded with the context, so the caller must pass at least one
		// string or the index throws.
		return FriendsListProvider.getFindMyFriendsPage(context,strings[0]);
	}
	@Override
	protected void onPostExecute(DataFromServer dataFromServer) {
		// A null return value goes to the failure branch, while a non-null value that is not a
		// StringBuilder is dropped without notifying either observer.
		if (dataFromServer.getReturnValue() != null) {
			if (dataFromServer.getReturnValue() instanceof StringBuilder) {
				JSONObject jsonObject= JSONObject.parseObject(dataFromServer.getReturnValue().toString());
				JSONObject data = jsonObject.getJSONObject("data");
				boolean hasNext=false;
				// hasNext stays false when the data object or the key is absent, which ends
				// paging.
				if(data != null && data.containsKey("hasNext")){
					 hasNext = data.getBoolean("hasNext");
				}
				String code = jsonObject.getString("code") ;
				String returnValue = data != null ? data.getString("list") : null;
				if (dataFromServer != null && dataFromServer.isSuccess()
						&& code.equals("200"))
				{
					if(returnValue!=null && returnValue.length()>0){
						RosterElementEntity1 curUser = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
						ArrayList<FriendInfo> roster = HttpRestHelper.parseGetRosterFromServer(returnValue);
						if (roster != null && roster.size() > 0) {
							for (FriendInfo elementEntity : roster) {
								// Rows are keyed by the current user's id followed directly by the
								// friend's id, e.g. "u1" and "f9" give "u1f9"; a match updates the
								// first row found, otherwise a new row is saved.
								List<FriendInfoDB> friendInfoDBs = LitePal.where("useridfriendid = ?", curUser.getId()+elementEntity.getId()).find(FriendInfoDB.class);
								if(friendInfoDBs==null || friendInfoDBs.size()==0){
									FriendInfoDB friendInfoDB = new FriendInfoDB();
									friendInfoDB.setUseridfriendid(curUser.getId()+elementEntity.getId());
									friendInfoDB.setUserid(curUser.getId());
									friendInfoDB.setUserAccount(elementEntity.getUserAccount());
									friendInfoDB.setUserEmail(elementEntity.getUserEmail());
									friendInfoDB.setUserNickname(elementEntity.getUserNickname());
									friendInfoDB.setUserFaceUrl(elementEntity.getUserFaceUrl());
									friendInfoDB.setIdStr(elementEntity.getIdStr());
									friendInfoDB.setRemarks(elementEntity.getRemarks());
									friendInfoDB.setCreateTime(String.valueOf(elementEntity.getCreateTime()));
									friendInfoDB.setUserSex(elementEntity.getUserSex());
									// Online state is reset to "0" on every store; presence is not
									// taken from this response.
									friendInfoDB.setIsOnline("0");
									friendInfoDB.setStatus(elementEntity.getStatus());
									friendInfoDB.setBlack(elementEntity.isBlack());
									// frblack mirrors the black flag as 1 or 0.
									if(elementEntity.isBlack()){
										friendInfoDB.setFrblack(1);
									}else{
										friendInfoDB.setFrblack(0);
									}
									friendInfoDB.setUserFriendAlias(elementEntity.getUserFriendAlias());
									friendInfoDB.setRelationshipTime(elementEntity.getRelationshipTime());
									friendInfoDB.save();
								}else{
									FriendInfoDB friendInfoDB = friendInfoDBs.get(0);
									friendInfoDB.setUserAccount(elementEntity.getUserAccount());
									friendInfoDB.setUserEmail(elementEntity.getUserEmail());
									friendInfoDB.setUserNickname(elementEntity.getUserNickname());
									friendInfoDB.setUserFaceUrl(elementEntity.getUserFaceUrl());
									friendInfoDB.setIdStr(elementEntity.getIdStr());
									friendInfoDB.setRemarks(elementEntity.getRemarks());
									friendInfoDB.setCreateTime(String.valueOf(elementEntity.getCreateTime()));
									friendInfoDB.setUserSex(elementEntity.getUserSex());
									friendInfoDB.setIsOnline("0");
									friendInfoDB.setStatus(elementEntity.getStatus());
									if(elementEntity.isBlack()){
										friendInfoDB.setFrblack(1);
									}else{
										friendInfoDB.setFrblack(0);
									}
									friendInfoDB.setBlack(elementEntity.isBlack());
									friendInfoDB.setUserFriendAlias(elementEntity.getUserFriendAlias());
									friendInfoDB.setRelationshipTime(elementEntity.getRelationshipTime());
									friendInfoDB.update(friendInfoDB.getId());
								}
							}
						}
				        // The list given to postData is rebuilt from every stored row of the
				        // current user, so it also holds friends saved from earlier pages.
				        List<FriendInfoDB> friendInfoDBs = LitePal.where("userid = ?", curUser.getId()).find(FriendInfoDB.class);
						ArrayList<FriendInfo> friendInfos=new ArrayList<>();
						for (FriendInfoDB db:friendInfoDBs) {
							FriendInfo friendInfo=new FriendInfo();
							// Both id and idStr are filled from the stored idStr.
							friendInfo.setId(db.getIdStr());
							friendInfo.setUserAccount(db.getUserAccount());
							friendInfo.setUserEmail(db.getUserEmail());
							friendInfo.setUserNickname(db.getUserNickname());
							friendInfo.setUserFaceUrl(db.getUserFaceUrl());
							friendInfo.setIdStr(db.getIdStr());
							friendInfo.setRemarks(db.getRemarks());
							friendInfo.setCreateTime(db.getCreateTime());
							friendInfo.setUserSex(db.getUserSex());
							friendInfo.setIsOnline("0");
							friendInfo.setStatus(db.getStatus());
							friendInfo.setBlack(db.getBlack());
							friendInfo.setUserFriendAlias(db.getUserFriendAlias());
							friendInfo.setIcon(db.isIcon());
							friendInfos.add(friendInfo);
						}
						postData(friendInfos);
						// The logged count is the size of this page, not of the stored list.
						Log.d(TAG, "好友列表读取成功，共有好友数：" + (roster != null ? roster.size() : 0));
						// MyApplication.FriendList becomes true only on a last page whose list was
						// non-empty.
						if(hasNext==false){
							MyApplication.FriendList = true;
						}
						if (afterLoginIMServerSucessObs != null){
							afterLoginIMServerSucessObs.update(null, null);
						}
					}
				   // 还有下一页时，以本地最大的 relationshipTime 为起点继续拉取
				   if(hasNext==true){
				   	    // The largest relationshipTime among the user's stored rows becomes the
				   	    // next page's starting value, turned into a string by concatenation; this
				   	    // also runs when this page's list was empty.
				   	    Long maxRelationshipTime = LitePal.where("userid = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getUserId()).max(FriendInfoDB.class, "relationshipTime", long.class);
						MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().refreshRosterAsync(
								context, afterLoginIMServerSucessObs, afterLoginHttpServerFailObs,maxRelationshipTime+"");
					}
				}
				else
				{
					Log.e(TAG, "好友列表从服务端获取失败.");
					if (afterLoginHttpServerFailObs != null)
						afterLoginHttpServerFailObs.update(null, null);
				}
			}
		}else
		{
			Log.e(TAG, "好友列表从服务端获取失败.");
			if (afterLoginHttpServerFailObs != null)
				afterLoginHttpServerFailObs.update(null, null);
		}
	}

	protected abstract void postData(ArrayList<FriendInfo> friendInfos);
}
