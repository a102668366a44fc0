/*
 * Fetches a user's profile from the server in the background, shows it in the friend info screen,
 * and finishes the activity on failure. params[1] chooses the request: 1 uses
 * submitGetFriendInfoToServer and sets addFriend, any other value uses
 * submitGetFriendInfoToServer1. The optional leixing and groupUid values are passed on into the
 * intent. If the user is already a friend, the cached FriendInfo and the matching LitePal
 * FriendInfoDB row are refreshed first. A non-200 code or empty data calls the optional listener
 * and shows the server's msg.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.FriendInfoDB;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.List;

import org.litepal.LitePal;

/**
 * HTTP调用：到服务端查询指定用户的基本信息。
 *
 */
public class QueryFriendInfo extends DataLoadingAsyncTask<Object, Integer, DataFromServer> {
	private String friend = "";
	/**
	 * Request selector from params[1]; it is not read after doInBackground.
	 */
	private int type = 1;
	private boolean addFriend;
	private int leixing=1;
    private String groupUid=null;
	Activity activity;
	public QueryFriendInfo(Activity activity) {
		super(activity, activity.getString(R.string.general_loading));
		this.activity = activity;
	}

	@Override
	protected DataFromServer doInBackground(Object... params) {
		friend = (String) params[0];
		// params[1] must be an Integer, and params[2] too when present, or the cast throws.
		type = (Integer) params[1];
		if(params.length>2){
			leixing = (Integer)params[2];
		}
		if(params.length>3){
		    groupUid = (String) params[3];
        }
		if(type==1){
			addFriend=true;
			return HttpRestHelper.submitGetFriendInfoToServer(friend);
		}else{
			addFriend=false;
			return HttpRestHelper.submitGetFriendInfoToServer1(friend);
		}
	}

	@Override
	protected void onPostExecuteImpl(Object result) {
		// A null result finishes the activity without any message.
		if(result != null) {
			try {
				// The result is the JSON text of the response. A body that does not parse throws,
				// and the activity is finished.
				JSONObject ress = JSONObject.parseObject(result.toString());
				String code = ress.getString("code");
				String data = ress.getString("data");
				String msg = ress.getString("msg");
				//当code为200时，会把用户数据存放进入本地
				if(code.equals("200") && (data != null && data.length() > 0)) {
					RosterElementEntity1 friendInfo=HttpRestHelper.parseGetFriendInfoFromServer(data);

					// If parsing returns null, nothing is opened and the activity stays open.
					if(friendInfo != null) {
						FriendInfo tmpFriend = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendInfo.getId());
						if(tmpFriend != null) {

							tmpFriend.setUserSex(String.valueOf(friendInfo.getUserSex()));
							tmpFriend.setUserNickname(friendInfo.getUserNickname());
							tmpFriend.setRemarks(friendInfo.getRemarks());
							tmpFriend.setUserFaceUrl(friendInfo.getUserFaceUrl());

							// The key is the local user id with the friend id appended, for
							// example "12" + "34" gives "1234". Only the first matching row is
							// updated.
							List<FriendInfoDB> fs = LitePal.where("useridfriendid = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo()
									.getId()+friendInfo.getId()).find(FriendInfoDB.class);
							if(fs != null && fs.size() > 0) {
								FriendInfoDB f = fs.get(0);
								f.setUserSex(String.valueOf(friendInfo.getUserSex()));
								f.setUserNickname(friendInfo.getUserNickname());
								f.setRemarks(friendInfo.getRemarks());
								f.setUserFaceUrl(friendInfo.getUserFaceUrl());
								f.update(f.getId());
							}

						}

						// 启动用户的基本信息界面Activity
                        activity.startActivity(IntentFactory.createFriendInfoIntent(activity, friendInfo, true,addFriend,leixing,groupUid));
					}
				}
				else
				{
					// The listener runs first, but the activity finishes only when the server sent
					// a msg.
					if(friendNoExistListener != null) {
						friendNoExistListener.noExit();
					}
					if(activity != null && msg != null) {
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						activity.finish();
					}
				}
			}catch(Exception e) {
				Log.e("TAG", e.getMessage());
				if(activity != null) {
					activity.finish();
				}
			}
		}
		else
		{
			if(activity != null) {
				activity.finish();
			}
		}
	}

	/**
	 * Optional; when it is null, the failure path only shows the toast.
	 */
	FriendExistListener friendNoExistListener;

	/**
	 * 设置好友不存在时的回调。
	 *
	 */
	public void setFriendNoExistListener(FriendExistListener l) {
		friendNoExistListener = l;
	}

	/**
	 * 好友不存在时提供给调用者的回调.
	 *
	 */
	public interface FriendExistListener {
		public void noExit();
	}
}
