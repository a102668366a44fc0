package com.renvovan.rainbowchat.network.http.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.LastMessageByMyGroups;
import com.renvovan.rainbowchat.bean.MessageTimeDB;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.List;

import org.litepal.LitePal;

/**
 * 拉取离线会话最新消息并生成提醒的 Task
 *
 */
public class QueryGetLastMessageOffLineAsync extends AsyncTask<String, Integer, DataFromServer> {
    private static final String TAG = "QueryGetLastMessageOffLineAsync";
    private Context context = null;



    /**
     * The context is held for the task's whole life and used on both threads for the application
     * instance, preferences and string resources.
     */
    public QueryGetLastMessageOffLineAsync(Context context) {
        this.context = context;
    }

    /**
     * Runs on a worker thread. With no local user it returns the default failed result instead of
     * calling the offline session endpoint.
     */
    @Override
    protected DataFromServer doInBackground(String... paramA) {

        // 本地还没有登陆（一般不会发生）则提示异常
        if(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo() == null) {
            ToolKits.fetalErrorAlert(context);
            return DataFromServer.createDefaultFailed();
        }

        return HttpRestHelper.submitGetSessionInfooffLin();
    }

    /**
     * Runs on the UI thread. It handles single and group sessions the same way as
     * QueryGetLastMessageAsync, except that there is no cmd-based override when the saved time is
     * later.
     */
    @Override
    protected void onPostExecute(DataFromServer dataFromServer) {
        //查询结果操作
        if(dataFromServer != null && dataFromServer != null) {
            if(dataFromServer.isSuccess()) {
                // 一次性加载提醒列表数据
                MyApplication.getInstance(context).
                        getIMClientManager().getAlarmsProvider().loadDatasOnce();

                // Alarm data is loaded before the code and data checks, so it is loaded even for
                // an empty or non-200 response. The body is read twice: fastjson for the code and
                // raw data, Gson for the typed list.
                JSONObject returnValue = JSONObject.parseObject(dataFromServer.getReturnValue().toString());
                String dataMsg = returnValue.getString("data");//会话列表
                Log.d(TAG, String.valueOf(dataMsg));
                String code = returnValue.getString("code");//返回码
                // Only code "200" with a non-empty data string goes on. Anything else returns
                // without writing preferences or the database.
                if (code.equals("200")) {
                    if (dataMsg == null || dataMsg.length() <= 0) {
                        return;
                    }
                } else {
                    return;
                }
                Gson gson = new Gson();
                /**
                 * 用于接收首次拉取离线消息实体类
                 */
                LastMessageByMyGroups lastMessageByMyGroups = gson.fromJson(dataFromServer.getReturnValue().toString(), LastMessageByMyGroups.class);
                if (lastMessageByMyGroups.getData() == null || lastMessageByMyGroups.getData().size() <= 0) {
                    return;
                }
                List<LastMessageByMyGroups.DataDTO> data = lastMessageByMyGroups.getData();
                String currentloginuser_uid = MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
                for (LastMessageByMyGroups.DataDTO itmDate : data) {
                    LastMessageByMyGroups.DataDTO.LastMessageDTO lastMessage = itmDate.getLastMessage();

                    // Single chats are keyed by the peer's user id and groups by the group id. The
                    // preferences key appends the local user id, e.g. "g7" and "u1" give "g7u1".
                    String keyid = "";
                    if (itmDate.isSingle()) {
                        keyid = itmDate.getUserId();

                        // 最后一条消息状态为3时，重置本地保存的该好友消息时间记录
                        RosterElementEntity1 selfInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
                        FriendInfo friend = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(keyid);
                        // For a known friend whose last message has status 3, start and end of the
                        // friend's time record both become this message's create time. Its id is
                        // local user id then friend id, e.g. "u1u2", the opposite order from the
                        // preferences key.
                        if (friend != null && lastMessage.getStatus() == 3 ) {
                            List<MessageTimeDB> messageTimeDBList = LitePal.where("message_id = ?", selfInfo.getId() + friend.getId()).find(MessageTimeDB.class);
                            // Only the first matching row is updated. When there is none, a new
                            // row is saved.
                            if (messageTimeDBList != null && messageTimeDBList.size() > 0) {
                                MessageTimeDB messageTimeDB1 = messageTimeDBList.get(0);
                                messageTimeDB1.setStartTime(lastMessage.getCreateTimestamp());
                                messageTimeDB1.setEndTime(lastMessage.getCreateTimestamp());
                                messageTimeDB1.update(messageTimeDB1.getId());
                            } else {
                                MessageTimeDB messageTimeDB = new MessageTimeDB();
                                messageTimeDB.setMessage_id(selfInfo.getId() + friend.getId());
                                messageTimeDB.setStartTime(lastMessage.getCreateTimestamp());
                                messageTimeDB.setEndTime(lastMessage.getCreateTimestamp());
                                messageTimeDB.save();

                            }
                        }
                    } else {
                        keyid = itmDate.getGroupId();
                    }

                    String last_message_id = PreferencesToolkits.getLastMessageId(context, keyid + currentloginuser_uid);
                    if (last_message_id != null) {
                        // A saved value without "##" is left as it is, and no alarm is added.
                        // Otherwise it holds last time, last message id, previous time and a flag.
                        if (last_message_id.contains("##")) {
                            String[] last_message_id_temp = last_message_id.split("##");
                            Boolean isupdat = false;
                            //判断本次拉取的消息时间和上次保存的消息时间，谁大些，大则更新最新的到本地，否则只更新保存的标记位
                            if (Long.valueOf(last_message_id_temp[0]) < Long.valueOf(itmDate.getLastMessageTime())) {
                                isupdat = true;
                            } else if (Long.valueOf(last_message_id_temp[0]).longValue() == Long.valueOf(itmDate.getLastMessageTime()).longValue()) {

                                if (!last_message_id_temp[1].equals(itmDate.getLastMessageId())) {
                                    isupdat = true;
                                }

                            }


                            if (isupdat) {
                                // The record is saved before the alarm, so an exception below does
                                // not make the message alert again next pass. E.g. saved
                                // "1000##a##0##2" with fetched 1500 and id "b" becomes
                                // "1500##b##1000##2".
                                PreferencesToolkits.saveLastMessageId(context, itmDate.getLastMessageTime() + "##" + itmDate.getLastMessageId() + "##" + last_message_id_temp[0] + "##2", keyid + currentloginuser_uid);
                                if (itmDate.isSingle()) {
                                    // Failures are only logged, so one bad entry does not stop the
                                    // loop.
                                    try {
                                        String content = "";
                                        // Message type 9 shows a fixed string resource instead of
                                        // a parsed preview.
                                        if (lastMessage.getMsgType() == 9) {
                                            content = this.context.getString(R.string.alarm_lottei);
                                        } else {
                                            content = MessageExt.parseMessageContentPreview(context, lastMessage.getMsgContent(), lastMessage.getMsgType());
                                        }
                                        MyApplication.getInstance(context).
                                                getIMClientManager().getAlarmsProvider().
                                                addChatMessageAlarm(context, itmDate.getUserId(), itmDate.getUserName(), "", content, itmDate.getUnReadCount(), lastMessage.getFromUid(), Long.valueOf(lastMessage.getCreateTimestamp()), 0, lastMessage.getFingerprint(), "");
                                    } catch (Exception e) {
                                        Log.e(TAG, String.valueOf(e.getMessage()));
                                    }
                                } else {
                                    String myGroupAlias = "";
                                    // The alias comes from the remarks JSON field myGroupAlias.
                                    // Null or empty remarks leave it empty.
                                    if (lastMessage.getRemarks() != null && lastMessage.getRemarks().length() > 0) {
                                        JSONObject returnVal = JSONObject.parseObject(lastMessage.getRemarks());
                                        myGroupAlias = returnVal.getString("myGroupAlias");//群内昵称
                                    }
                                    try {

                                        // The alias is set to null when the local user sent the
                                        // last message.
                                        myGroupAlias = lastMessage.getFromUid().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()) ? null : myGroupAlias;
                                        MyApplication.getInstance(context).
                                                getIMClientManager().getAlarmsProvider().
                                                addAGroupChatMsgAlarm(lastMessage.getMsgType(), itmDate.getGroupId(),
                                                        itmDate.getGroupName(), myGroupAlias, lastMessage.getMsgContent(), Long.valueOf(lastMessage.getCreateTimestamp()), itmDate.getUnReadCount(), false, lastMessage.getFingerprint(), "");
                                    } catch (Exception e) {
                                        Log.e(TAG, String.valueOf(e.getMessage()));
                                    }

                                }

                            } else {
                                // Nothing new: the first three fields are kept and the flag is set
                                // to 1, e.g. "1000##a##0##2" becomes "1000##a##0##1".
                                PreferencesToolkits.saveLastMessageId(context, last_message_id_temp[0] + "##" + last_message_id_temp[1] + "##" + last_message_id_temp[2] + "##1", keyid + currentloginuser_uid);
                            }
                        }
                    } else {
                        // For a key seen for the first time, the previous-time field is 0 and the
                        // flag is 2, and an alarm is always attempted.
                        PreferencesToolkits.saveLastMessageId(context, itmDate.getLastMessageTime() + "##" + itmDate.getLastMessageId() + "##0##2", keyid + currentloginuser_uid);
                        if (itmDate.isSingle()) {
                            try {
                                String content = "";
                                if (lastMessage.getMsgType() == 9) {
                                    content = this.context.getString(R.string.alarm_lottei);
                                } else {
                                    content = MessageExt.parseMessageContentPreview(context, lastMessage.getMsgContent(), lastMessage.getMsgType());
                                }

                                MyApplication.getInstance(context).
                                        getIMClientManager().getAlarmsProvider().
                                        addChatMessageAlarm(context, itmDate.getUserId(), itmDate.getUserName(), "", content, itmDate.getUnReadCount(), lastMessage.getFromUid(), Long.valueOf(lastMessage.getCreateTimestamp()), 0, lastMessage.getFingerprint(), "");

                            } catch (Exception e) {
                                Log.e(TAG, String.valueOf(e.getMessage()));
                            }
                        } else {
                            String myGroupAlias = "";
                            if (lastMessage.getRemarks() != null && lastMessage.getRemarks().length() > 0) {
                                JSONObject returnVal = JSONObject.parseObject(lastMessage.getRemarks());
                                myGroupAlias = returnVal.getString("myGroupAlias");//群内昵称
                            }
                            try {
                                myGroupAlias = lastMessage.getFromUid().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()) ? null : myGroupAlias;
                                MyApplication.getInstance(context).
                                        getIMClientManager().getAlarmsProvider().
                                        addAGroupChatMsgAlarm(lastMessage.getMsgType(), itmDate.getGroupId(),
                                                itmDate.getGroupName(), myGroupAlias, lastMessage.getMsgContent(), Long.valueOf(lastMessage.getCreateTimestamp()), itmDate.getUnReadCount(), false, lastMessage.getFingerprint(), "");
                            } catch (Exception e) {
                                Log.e(TAG, String.valueOf(e.getMessage()));
                            }

                        }
                    }
                }
            }
        }
    }




}
