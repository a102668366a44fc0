/*
 * Runs a server history query for one conversation in doInBackground. onPostExecute then turns a
 * code "200" JSON answer into Message objects on the UI thread and hands the whole list to one
 * observer. dataId is written in doInBackground and read in onPostExecute, which AsyncTask runs
 * after it. A list with at least one message goes to afterObs. An empty list, a failed request, a
 * non-200 code, an unknown friend or any thrown exception goes to afterFailObs with null data.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.MessageListByIdData;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.selsatec.framework.dto.DataFromServer;

import java.util.ArrayList;
import java.util.Observer;

/**
 * Loads a seq id window of a friend's server history (params[0] friend id, params[1] max seqId,
 * params[2] min seqId, params[5] type) without storing it: the built messages go to afterObs,
 * an empty or failed answer to afterFailObs.
 */
public class QueryFriendChatMsg1Async extends AsyncTask<String, Integer, DataFromServer> {
    private final static String TAG = QueryFriendChatMsg1Async.class.getSimpleName();
    private Context context = null;
    private String dataId;
    private Observer afterFailObs = null;
    private Observer afterObs = null;

    public QueryFriendChatMsg1Async(Context context, Observer afterFailObs, Observer afterSuccesObs, Observer afterObs){
        this.context = context;
        this.afterFailObs = afterFailObs;
        this.afterObs = afterObs;
    }
    @Override
    protected DataFromServer doInBackground(String... params) {
        try {
            dataId = params[0];
            // params[5] "0" maps to 0 and "1" to 1; any other value, null included, maps to 2.
            int sessionType = "0".equals(params[5]) ? 0 : "1".equals(params[5]) ? 1 : 2;
            // A non-numeric seqId or a too-short params array throws here and becomes the default
            // failed result instead of crashing the task.
            return HttpRestHelper.getMessageListByIdFW(dataId, sessionType, "1", Integer.valueOf(params[1]), Integer.valueOf(params[2]));
        } catch (Exception e) {
            return DataFromServer.createDefaultFailed();
        }
    }
    protected void onPostExecute(DataFromServer dfs) {
        try {
            ArrayList<Message> dataList = new ArrayList<Message>();
            if(dfs != null && dfs.isSuccess()){
                JSONObject uu = JSONObject.parseObject(dfs.getReturnValue().toString());
                if("200".equals(uu.getString("code"))) {
                    ArrayList<MessageListByIdData> rows = new Gson().fromJson(uu.getJSONArray("data").toString(), new TypeToken<ArrayList<MessageListByIdData>>() {}.getType());
                    RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
                    FriendInfo friendInfo = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(dataId);
                    // If the friend is not in the local friend list, the loop runs zero times and
                    // dataList stays empty.
                    for (int i = 0; rows != null && friendInfo != null && i < rows.size(); i++) {
                        MessageListByIdData d = rows.get(i);
                        // A row sent by the local user is marked as pushed.
                        boolean isPush = d.getFromUid().equals(localUserInfo.getId());
                        // Each call also receives the list being built and the total row count.
                        dataList.add(ChatDataHelper.addChatMessageData_incoming1(this.context, friendInfo, d.getMsgContent(), Long.valueOf(d.getCreateTimestamp()), false, false, d.getMsgType(), null, d.getFingerprint(), d.getFromUid(), null, d.getMsgType(), isPush, 0, d.getReplyContent(), d.getId(), d.getSeqId(), null, rows.size(), dataList, d));
                    }
                }
            }
            if (dataList.size() > 0) {
                if (afterObs != null)
                    afterObs.update(null, dataList);
            } else if (afterFailObs != null) {
                afterFailObs.update(null, null);
            }
        } catch (Exception e) {
            // Any parse or build error also reports failure.
            if (afterFailObs != null)
                afterFailObs.update(null, null);
            Log.e(TAG, e.getMessage());
        }
    }
}
