package com.renvovan.rainbowchat.network.http.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.LastMessageByMyGroups;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.List;

/**
 * 拉取我的群聊最新消息 Task
 *
 */
public class QueryGetLastMessageByMyGroupsAsync extends AsyncTask<String, Integer, DataFromServer> {
    private static final String TAG = "QueryGetLastMessageByMyGroupsAsync";
    private Context context = null;



    public QueryGetLastMessageByMyGroupsAsync(Context context) {
        this.context = context;
    }

    /**
     * Runs on a worker thread. With no local user it returns the default failed result instead of
     * calling the server.
     */
    @Override
    protected DataFromServer doInBackground(String... paramA) {

        // 本地还没有登陆（一般不会发生）则提示异常
        if(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo() == null) {
            ToolKits.fetalErrorAlert(context);
            return DataFromServer.createDefaultFailed();
        }

        return HttpRestHelper.submitGetLastMessageByMyGroups();
    }

    /**
     * Runs on the UI thread. Every entry is treated as a group chat, keyed by its group id.
     */
    @Override
    protected void onPostExecute(DataFromServer dataFromServer) {
        //查询结果操作
        if(dataFromServer != null && dataFromServer != null) {
            if(dataFromServer.isSuccess()) {
                // 一次性加载提醒列表数据
                MyApplication.getInstance(context).
                        getIMClientManager().getAlarmsProvider().loadDatasOnce();

                // Alarm data is already loaded at this point, even if the checks below end the
                // method. Only code "200" with non-empty data goes on.
                JSONObject returnValue = JSONObject.parseObject(dataFromServer.getReturnValue().toString());
                String dataMsg = returnValue.getString("data");//会话列表
                String code = returnValue.getString("code");//返回码
                if (code.equals("200")) {
                    if (dataMsg == null || dataMsg.length() <= 0) {
                        return;
                    }
                } else {
                    return;
                }
                Gson gson = new Gson();
                LastMessageByMyGroups lastMessageByMyGroups = gson.fromJson(dataFromServer.getReturnValue().toString(), LastMessageByMyGroups.class);
                if (lastMessageByMyGroups.getData() == null || lastMessageByMyGroups.getData().size() <= 0) {
                    return;
                }

                List<LastMessageByMyGroups.DataDTO> data = lastMessageByMyGroups.getData();
                String currentloginuser_uid = MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
                for (LastMessageByMyGroups.DataDTO itmDate : data) {
                    // Key is group id then local user id, e.g. "g7" and "u1" give "g7u1". A value
                    // without "##" is neither rewritten nor alerted.
                    String last_message_id = PreferencesToolkits.getLastMessageId(context, itmDate.getGroupId() + currentloginuser_uid);
                    if (last_message_id != null) {
                        if (last_message_id.contains("##")) {

                                String[] last_message_id_temp = last_message_id.split("##");
                                Boolean isupdat = false;
                                //判断本次拉取的消息时间和上次保存的消息时间，谁大些，大则更新最新的到本地，否则只更新保存的标记位
                                if (Long.valueOf(last_message_id_temp[0]) < Long.valueOf(itmDate.getLastMessageTime())) {
                                    isupdat = true;
                                } else if ( Long.valueOf(last_message_id_temp[0]).longValue() ==  Long.valueOf(itmDate.getLastMessageTime()).longValue()) {
                                    if(!last_message_id_temp[1].equals(itmDate.getLastMessageId())){
                                        isupdat = true;
                                    }
                                 }
                                if (isupdat) {
                                    // The record is saved before the alarm, so a failing alarm
                                    // call does not repeat next pass. E.g. "1000##a##0##2" plus
                                    // time 1500, id "b" becomes "1500##b##1000##2".
                                    PreferencesToolkits.saveLastMessageId(context, itmDate.getLastMessageTime() + "##" + itmDate.getLastMessageId() + "##" + last_message_id_temp[0] + "##2", itmDate.getGroupId() + currentloginuser_uid);

                                    LastMessageByMyGroups.DataDTO.LastMessageDTO lastMessage = itmDate.getLastMessage();
                                    String myGroupAlias = "";
                                    // The alias here is the group name from the local group list.
                                    // It is taken only when remarks are non-empty and the group is
                                    // known; the remarks text itself is not read.
                                    if (lastMessage.getRemarks() != null && lastMessage.getRemarks().length() > 0) {
                                        GroupInfo info = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(itmDate.getGroupId());
                                        if (info != null) {
                                            myGroupAlias = info.getGroupName();
                                        }
                                    }
                                    // Errors are logged per group, so the loop carries on with the
                                    // rest.
                                    try {
                                        MyApplication.getInstance(context).
                                                getIMClientManager().getAlarmsProvider().
                                                addAGroupChatMsgAlarm(lastMessage.getMsgType(), itmDate.getGroupId(),
                                                        itmDate.getGroupName(), myGroupAlias, lastMessage.getMsgContent(), Long.valueOf(lastMessage.getCreateTimestamp()), itmDate.getUnReadCount(), false, lastMessage.getFingerprint(), "");
                                    } catch (Exception e) {
                                        Log.e(TAG, e.getMessage());
                                    }
                                } else {
                                    // Unchanged entry: the first three fields are kept and the
                                    // flag is set to 1.
                                    PreferencesToolkits.saveLastMessageId(context, last_message_id_temp[0] + "##" + last_message_id_temp[1] + "##" + last_message_id_temp[2] + "##1", itmDate.getGroupId() + currentloginuser_uid);
                                }

                        }
                    } else {
                        // For a first-seen group, the previous-time field is 0 and the flag is 2,
                        // and the alarm is always attempted.
                        PreferencesToolkits.saveLastMessageId(context, itmDate.getLastMessageTime() + "##" + itmDate.getLastMessageId() + "##0##2", itmDate.getGroupId() + currentloginuser_uid);

                        LastMessageByMyGroups.DataDTO.LastMessageDTO lastMessage = itmDate.getLastMessage();
                        String myGroupAlias = "";
                        if (lastMessage.getRemarks() != null && lastMessage.getRemarks().length() > 0) {
                            GroupInfo info = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(itmDate.getGroupId());
                            if (info != null) {
                                myGroupAlias = info.getGroupName();
                            }
                        }
                        try {
                            MyApplication.getInstance(context).
                                    getIMClientManager().getAlarmsProvider().
                                    addAGroupChatMsgAlarm(lastMessage.getMsgType(), itmDate.getGroupId(),
                                            itmDate.getGroupName(), myGroupAlias, lastMessage.getMsgContent(), Long.valueOf(lastMessage.getCreateTimestamp()), itmDate.getUnReadCount(), false, lastMessage.getFingerprint(), "");
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }
            }
        }
    }




}
