/*
 * Fetches the current user's pending friend requests over HTTP in the background and turns them
 * into one merged alarm on the UI thread. doInBackground delegates to the static
 * queryOfflineBeAddFriendsReq, which can also be called directly and returns a default failed
 * result when no local user is known. onPostExecute parses the JSON "data" field into a
 * FriendApply, counts records with status 0, and passes that count with the first record's id,
 * sender nickname and creation time to the alarms provider.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.FriendApply;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 去访问Http获得离线的好友请求的异步任务.
 * 
 * */
public class QueryOfflineBeAddFriendsReqAsync extends AsyncTask<String, Integer, DataFromServer>
{
	private Context context = null;

	public QueryOfflineBeAddFriendsReqAsync(Context context)
	{
		this.context = context;
	}
	
	@Override
	protected DataFromServer doInBackground(String... params)
	{
		return this.queryOfflineBeAddFriendsReq(this.context);
	}

	@Override
	protected void onPostExecute(DataFromServer result)
	{
		if(result != null && result.isSuccess())
		{
			if(result.getReturnValue() != null)
			{
				// A successful return value is expected to be a StringBuilder holding the JSON
				// reply; any other type throws a ClassCastException here.
				StringBuilder response = (StringBuilder)result.getReturnValue();
				if(response.toString() != null && response.toString().length() > 0)
				{
					JSONObject jsonObject = JSONObject.parseObject(response.toString());
					String data = jsonObject.getString("data");
					jsonObject.getString("code");
					if(data != null && data.length() > 0)
					{
						FriendApply apply = HttpRestHelper.parseGetOfflineAddFriendsReqFromServer(data);
						if(apply !=null && apply.getRecords() !=null && apply.getRecords().size()>0)
						{
							Log.d(QueryOfflineBeAddFriendsReqAsync.class.getSimpleName(), "离线好友请求读取成功，共有请求数："+apply.getRecords().size());
							List<FriendApply.RecordsDTO> mFriendApplies = apply.getRecords();
							int RequestNums = 0; // 未处理的请求数
							// Only records with status 0 count as unhandled, e.g. statuses 0, 1, 0
							// give 2, while the alarm still uses the first record whatever its
							// status.
							for (FriendApply.RecordsDTO f:mFriendApplies) {
								if (f.getStatus()==0) {
									RequestNums++;
								}
							}
							try {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date date;
								// The first record's createTime must match yyyy-MM-dd HH:mm:ss; if
								// it does not parse, the ParseException is caught and no alarm is
								// added.
								date = sdf.parse(mFriendApplies.get(0).getCreateTime()); // 时间
								long lastTimeStr = date.getTime();
								MyApplication.getInstance(this.context).getIMClientManager().getAlarmsProvider()
										.addAddFriendReqMergeAlarm(mFriendApplies.get(0).getId(), mFriendApplies.get(0).getFromUser().getUserNickname(), lastTimeStr, RequestNums, true, false);
							} catch (ParseException e) {
							}

						}
					}
				}
			}
		}
		else
		{
			Log.e(QueryOfflineBeAddFriendsReqAsync.class.getSimpleName(), "离线好友请求从服务端获取失败.");
		}
	}

	/**
	 * 实现从http服务器上请求获得当前用户的好友请求数据.
	 * 
	 * @see DataFromServer
	 */
	public static DataFromServer queryOfflineBeAddFriendsReq(Context context)
	{
		RosterElementEntity1 localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		// Without a local user the fatal error alert is shown and a default failed result is
		// returned, which onPostExecute then logs as a failure.
		if(localUserInfo == null)
		{
			ToolKits.fetalErrorAlert(context);
			return DataFromServer.createDefaultFailed();
		}
		return HttpRestHelper.submitGetOfflineAddFriendsReqToServer(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUserId());
	}
}
