/*
 * Loads one page of one-to-one or group chat history from the server in the background, then on
 * the UI thread parses the JSON reply and passes each message to ChatDataHelper or
 * GChatDataHelper. doInBackground stores the id, the type and the line flag in fields, and
 * onPostExecute reads them later, so the two steps share that state. Recall records (cmd 20,
 * msgType 100) are applied to ChatHistoryTable or GroupChatHistoryTable in a first pass, and a
 * second pass adds every message. afterFailObs is notified on each failure and also whenever fewer
 * than 30 messages arrive. afterSuccesObs, the total count and one shared list are handed to every
 * helper call.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.MessageListByIdData;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;
import com.renvovan.rainbowchat.sqlite.GroupChatHistoryTable;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Observer;

/**
 * Expects at least six string params: index 0 is the friend uid or group id, index 5 is the
 * session type, and an optional index 6 is the line flag. A shorter array throws inside the try,
 * so the task ends with the default failed result.
 */
public class QueryFriendChatMsgAsync extends AsyncTask<String, Integer, DataFromServer> {
    private final static String TAG = QueryFriendChatMsgAsync.class.getSimpleName();
    private Context context = null;
    private String dataId;
    /**
     * Raw session type string. onPostExecute takes the friend path only when it equals "0"; any
     * other value takes the group path.
     */
    private String type;
    /**
     * Defaults to "2". Only "1" makes the helper calls pass true for their two boolean flags; any
     * other value passes false, false.
     */
    private String line= "2";

    /**
     * Value sent to the server, derived from type: "0" gives 0, "1" gives 1, anything else gives
     * 2, and a null type leaves the default 0.
     */
    private int sessionType;
    /**
     * Sequence ids of messages already held. Null or empty requests page "0", otherwise page "1",
     * and a non-empty list also reverses the returned order.
     */
    private ArrayList<Long> sendSeqIds ;
    // 回调给Observerver的两个Observer实例
    private Observer afterFailObs = null;
    private Observer afterSuccesObs = null;



    public QueryFriendChatMsgAsync(Context context, Observer afterFailObs, Observer afterSuccesObs, ArrayList<Long> sendSeqIds){
        this.context = context;
        this.afterFailObs = afterFailObs;
        this.afterSuccesObs = afterSuccesObs;
        this.sendSeqIds = sendSeqIds;
    }
    @Override
    protected DataFromServer doInBackground(String... params) {
        DataFromServer data=null;
        try {
            // Without a local user there is no id to query with, so the task raises the alert and
            // returns a failed result without calling the server.
            if(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo() == null) {
                ToolKits.fetalErrorAlert(context);
                return DataFromServer.createDefaultFailed();
            }

            dataId = params[0];
            type = params[5];
            // Index 6 is optional; without it line keeps "2".
            if(params.length>6){
                line = params[6];
            }
             // 0  1  2
            if(type!=null){
                if(type.equals("0")){
                    sessionType = 0;
                }else if(type.equals("1")){
                    sessionType = 1;
                }else{
                    sessionType = 2;
                }
            }
            // Example: a null sendSeqIds sends page "0"; a list such as [120, 121] sends page "1"
            // together with those ids.
            String page = "1";
            if(sendSeqIds == null || sendSeqIds.size() == 0){
                page = "0";
            }
//            获取消息列表
            data = HttpRestHelper.getMessageListById(dataId,sessionType,page,sendSeqIds);
        } catch (Exception e) {
            // Any exception, including a too-short params array or a network error, is replaced by
            // DataFromServer.createDefaultFailed() rather than propagated.
            data= DataFromServer.createDefaultFailed();
        }
        return data;
    }
    /**
     * Has three outcomes: a null result, a successful result whose JSON is checked further, and an
     * unsuccessful result. Every failure path calls afterFailObs.update(null, null) when the
     * observer is set.
     */
    protected void onPostExecute(DataFromServer dfs) {
        try {
            // 从服务端获取群消息数据失败
            if(dfs == null){
                Log.e(TAG, "群消息从服务端获取失败.");
                if(this.afterFailObs != null) {
                    this.afterFailObs.update(null, null);
                }
            }
            // 从服务端获取群消息数据成功
            else if(dfs != null && dfs.isSuccess()){
                // The return value must be JSON with a "code" and a "data" array. A parse error
                // lands in the outer catch, and afterFailObs is notified.
                JSONObject uu = JSONObject.parseObject(dfs.getReturnValue().toString());
                // A missing "data" array makes data null, so data.toString() throws and the outer
                // catch notifies afterFailObs.
                JSONArray data = uu.getJSONArray("data");
                String code = uu.getString("code");
                RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
                Gson gson = new Gson();
                ArrayList<MessageListByIdData> messageListByIdData1 = gson.fromJson(data.toString(), new TypeToken<ArrayList<MessageListByIdData>>() {}.getType());
                // Only code "200" counts as success; any other code logs the error, notifies
                // afterFailObs and stops before any table is opened.
                if(code.equals("200")) {
                    // An empty page ends here, so nothing is written locally.
                    if (messageListByIdData1 == null || messageListByIdData1.size() <= 0) {
                        if (this.afterFailObs != null) {
                            this.afterFailObs.update(null, null);
                        }
                        return;
                    } else {
                        if (afterSuccesObs != null) {
                            // The reversal happens only for a follow-up page (seq ids given) and
                            // only when a success observer exists, so the helpers receive the list
                            // in the opposite order to the server's.
                            if(sendSeqIds!=null && sendSeqIds.size()>0) {
                                Collections.reverse(messageListByIdData1);
                            }
                        }
                    }
                    // Not a return: with, for example, 12 messages afterFailObs is called and all
                    // 12 are still saved below.
                    if(messageListByIdData1.size()<30){
                        if(this.afterFailObs != null) {
                            this.afterFailObs.update(null, null);
                        }
                    }
                } else {
                    Log.e(TAG, "群消息从服务端获取失败.");
                    if (this.afterFailObs != null) {
                        this.afterFailObs.update(null, null);
                    }
                    return;
                }

                //把消息数据保存到本地聊天消息表
                    ChatHistoryTable chatHistoryTableh = null;
                    GroupChatHistoryTable ghcthistory = null;

                    try {
                        // Both tables are opened whatever the type, and the finally block closes
                        // whichever one was obtained.
                        chatHistoryTableh = ChatHistoryTable.getInstance(context);
                        chatHistoryTableh.open();

                        ghcthistory = GroupChatHistoryTable.getInstance(context);
                        ghcthistory.open();

//                    进行消息集合
                        ArrayList<Message> dataList = new ArrayList<Message>();

                        // First pass: only recall records are handled here, and they mark the
                        // stored message with status "90" through updatewithdraw. Every other
                        // record is left for the second pass.
                        for (MessageListByIdData messageListByIdData : messageListByIdData1) {
//                            判断是否为撤回消息,如果是则更新消息状态
                            if(type.equals("0")) {
                                // The friend recall reads field "f" from the remarks JSON. If that
                                // parse or lookup throws, the outer try at the open step catches
                                // it, so neither loop goes on for the remaining messages.
                                if (messageListByIdData.getCmd() == 20 && messageListByIdData.getMsgType() == 100) {
                                    String remarks = messageListByIdData.getRemarks();
                                    JSONObject remarks2 = JSONObject.parseObject(remarks);
                                    String f = remarks2.getString("f");
                                    long fromUid = chatHistoryTableh.updatewithdraw(localUserInfo.getId(), messageListByIdData.getFromUid(), messageListByIdData.getToUid(), "", Long.valueOf(messageListByIdData.getCreateTimestamp()), messageListByIdData.getStatus(), messageListByIdData.getMsgContent(), "90", f, "", messageListByIdData.getSeqId());
                                    Log.i(TAG, "onPostExecute: " + fromUid);
                                }
                            }else {
                                    if(messageListByIdData.getCmd() == 20&&messageListByIdData.getMsgType()==100){
                                        // Group recalls key on the message fingerprint and id
                                        // instead of a field from remarks.
                                        ghcthistory.updatewithdraw(localUserInfo.getId(), "", messageListByIdData.getFromUid(), "", Long.valueOf(messageListByIdData.getCreateTimestamp()), messageListByIdData.getStatus(), messageListByIdData.getMsgContent(), "90", messageListByIdData.getFingerprint(), messageListByIdData.getId(),"",messageListByIdData.getSeqId());
                                    }
                                }
                            }
                        // Second pass: each message, recalls included, is saved through the chat
                        // helpers.
                        for (MessageListByIdData messageListByIdData : messageListByIdData1) {
                            if (type.equals("0")) {
                                // 好友本地消息表准备
                                FriendInfo friendInfo = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(dataId);

                                if (friendInfo != null) {
//                                    cmd为38且序列号不早于当前最后一条消息时，移除该会话的本地消息
                                    if(messageListByIdData.getCmd() == 38) {
                                        if (FriendChattingActivity.chattingDatas.getDataList().size() <= 0 || Integer.valueOf(((Message) FriendChattingActivity.chattingDatas.getDataList().get(FriendChattingActivity.chattingDatas.getDataList().size() - 1)).getSeqId()) <= Integer.valueOf(messageListByIdData.getSeqId())) {
                                            if (localUserInfo.getId().equals(messageListByIdData.getToUid())) {
                                                MyApplication.getInstances().getIMClientManager().getMessagesProvider().removeMessages(context, messageListByIdData.getFromUid(), true);
                                            } else {
                                                MyApplication.getInstances().getIMClientManager().getMessagesProvider().removeMessages(context, messageListByIdData.getToUid(), true);
                                            }
                                        }
                                    }
                                    // True when the local user sent the message.
                                    boolean isPush = messageListByIdData.getFromUid().equals(localUserInfo.getId());
                                    // 保存该条消息到本地聊天消息表
                                    if (line.equals("1")) {
                                        ChatDataHelper.addChatMessageData_incoming(this.context, friendInfo, messageListByIdData.getMsgContent(), Long.valueOf(messageListByIdData.getCreateTimestamp()), true, true, messageListByIdData.getMsgType(), null, messageListByIdData.getFingerprint(), messageListByIdData.getFromUid(), null, messageListByIdData.getMsgType(), isPush, 0, messageListByIdData.getReplyContent(), messageListByIdData.getId(), messageListByIdData.getSeqId(), afterSuccesObs, messageListByIdData1.size(), dataList, messageListByIdData);
                                    } else {
                                        ChatDataHelper.addChatMessageData_incoming(this.context, friendInfo, messageListByIdData.getMsgContent(), Long.valueOf(messageListByIdData.getCreateTimestamp()), false, false, messageListByIdData.getMsgType(), null, messageListByIdData.getFingerprint(), messageListByIdData.getFromUid(), null, messageListByIdData.getMsgType(), isPush, 0, messageListByIdData.getReplyContent(), messageListByIdData.getId(), messageListByIdData.getSeqId(), afterSuccesObs, messageListByIdData1.size(), dataList, messageListByIdData);
                                    }
                                }
                            } else {
                                // 群聊消息表准备
                                GroupInfo groupInfo = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(String.valueOf(messageListByIdData.getToUid()));
                                if (groupInfo != null) {
                                    String groupAlia = "";

                                    // Only chat types 1, 2 and 3 are stored; any other value,
                                    // including the fallback -1, skips the message.
                                    int chatType = CommonUtils.getIntValue(Integer.valueOf(messageListByIdData.getChatType()), -1);
                                    if (chatType == 2
                                            || chatType == 3
                                            || chatType == 1) {
                                        String aiteName = null;
                                        String faceUrl = "";
                                        // Type 3 reads nothing from remarks, so alias and avatar
                                        // stay empty and aiteName stays null. Its msgType becomes
                                        // 90 unless it is 100.
                                        if (chatType == 3) {
                                            if (messageListByIdData.getMsgType() != 100) {
                                                messageListByIdData.setMsgType(90);
                                            }

                                        } else {
                                            // Types 1 and 2 take the sender's group alias, avatar
                                            // and an optional "aite" value from the remarks JSON.
                                            JSONObject remarks = JSONObject.parseObject(messageListByIdData.getRemarks());
                                            groupAlia = remarks.getString("myGroupAlias");
                                            faceUrl = remarks.getString("userFaceUrl");
                                            if (remarks.containsKey("aite")) {
                                                aiteName = remarks.getString("aite");
                                            }
                                        }
                                        MsgBody4Group mb = MsgBody4Group.constructGroupChatMsgBody(messageListByIdData.getMsgType(),
                                                messageListByIdData.getFromUid(), groupAlia, groupInfo.getId(), messageListByIdData.getMsgContent());

                                        mb.setUserAvatarFileName(faceUrl);

                                        // A failure while saving one group message is logged and
                                        // the loop moves on to the next message.
                                        try {
                                            if (line.equals("1")) {
                                                // Clears the nickname on messages sent by the local
                                                // user.
                                                if (messageListByIdData.getFromUid().equals(localUserInfo.getId())) {
                                                    mb.setNickName(null);
                                                }
                                                GChatDataHelper.addChatMessageData_incoming(this.context, groupInfo.getId(), groupInfo.getGroupName(),
                                                        mb, Long.valueOf(messageListByIdData.getCreateTimestamp()), true, true, messageListByIdData.getFingerprint(), messageListByIdData.getId(),
                                                        null, 1, aiteName, true, 0, messageListByIdData.getReplyContent(), messageListByIdData.getId(), messageListByIdData.getSeqId(), afterSuccesObs, messageListByIdData1.size(), dataList, messageListByIdData);
                                            } else {
                                                if (messageListByIdData.getFromUid().equals(localUserInfo.getId())) {
                                                    mb.setNickName(null);
                                                }
                                                GChatDataHelper.addChatMessageData_incoming(this.context, groupInfo.getId(), groupInfo.getGroupName(),
                                                        mb, Long.valueOf(messageListByIdData.getCreateTimestamp()), false, false, messageListByIdData.getFingerprint(), messageListByIdData.getId(),
                                                        null, 1, aiteName, true, 0, messageListByIdData.getReplyContent(), messageListByIdData.getId(), messageListByIdData.getSeqId(), afterSuccesObs, messageListByIdData1.size(), dataList, messageListByIdData);
                                            }
                                        } catch (Exception e) {
                                            Log.e(TAG, e.getMessage());
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    } finally {
                        // Closes the tables even after an exception, because both were opened
                        // before the loops.
                        if (chatHistoryTableh != null) {
                            chatHistoryTableh.close();
                        }
                        if (ghcthistory != null) {
                            ghcthistory.close();
                        }
                    }
                }
            // 服务端返回失败
            else {
                // The server call itself reported failure.
                Log.e(TAG, "群消息从服务端获取失败.");
                if (this.afterFailObs != null) {
                    this.afterFailObs.update(null, null);
                }
            }
        }catch (Exception e) {
            // Catches parse and other errors from the branches above, which are outside the
            // table-saving try.
            if (this.afterFailObs != null) {
                this.afterFailObs.update(null, null);
            }
            Log.e(TAG, e.getMessage());
        }
    }
}
