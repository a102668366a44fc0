/*
 * Fetches a batch of big-group chat messages in the background and, on the main thread, stores
 * those not yet held locally into the group's chat history. Server messages are matched to local
 * ones by protocol fingerprint, and only new messages of chat type 1 or 3 are stored through
 * GChatDataHelper. When the loop reaches the last message of the batch, the message id and time
 * saved in preferences for this group and user are posted to the server on a separate thread.
 * Failures are logged and otherwise ignored.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromClient;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.BigGroupMSG;
import com.renvovan.rainbowchat.bean.BigGroupMessage;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.logic.chat_group.utils.GChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.Collections;
import java.util.List;

public class QueryBigGroupChatMsgAsync extends AsyncTask<String, Integer, DataFromServer> {

    private final static String TAG = "QueryBigGroupChatMsgAsync";
    /**
     * android上下文对象的引用，来源于本类的构造函数传入。
     */
    private Context context = null;
    /**
     * Set from strings[0] in doInBackground and read in onPostExecute to build the preferences
     * key; AsyncTask makes that write visible to onPostExecute.
     */
    private String Groupid ;

    public QueryBigGroupChatMsgAsync(Context context) {
        this.context = (context);
    }

    @Override
    protected DataFromServer doInBackground(String... strings) {

        // Without a logged-in user an alert is raised and a default failed result is returned,
        // which onPostExecute only logs.
        if (MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo() == null) {
            ToolKits.fetalErrorAlert(context);
            return DataFromServer.createDefaultFailed();
        }
        Groupid = strings[0];
        // Needs five strings, forwarded in order; the first is also kept as Groupid.
        return HttpRestHelper.submitGetLastMessages(strings[0],strings[1],strings[2],strings[3],strings[4]) ;
    }

    @Override
    protected void onPostExecute(DataFromServer dataFromServer) {
        if (dataFromServer != null) {
            try {
                if (dataFromServer != null && dataFromServer.isSuccess()) {
                    // Any exception in this block, such as a non-numeric chat type, reaches the
                    // outer catch and is only logged.
                    JSONObject jsonObject = JSONObject.parseObject(dataFromServer.getReturnValue().toString());
                    String data = jsonObject.getString("data");
                    String code = jsonObject.getString("code");
                    BigGroupMSG messages = new Gson().fromJson(data, BigGroupMSG.class);
                    if (code.equals("200") && messages != null && messages.getMessages() != null && messages.getMessages().size() > 0) {
                        // The group is looked up by the id inside the response, not by Groupid; if
                        // it is not found the whole batch is skipped silently.
                        GroupInfo groupInfo = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(String.valueOf(messages.getGroupId()));
                        if (groupInfo != null) {
                            // Local messages of the group, fetched with argument 0, are used only
                            // to compare fingerprints.
                            List<Message> IM_ChatMessages = MyApplication.getInstance(context).getIMClientManager().getGroupsMessagesProvider().getMessages(context, groupInfo.getId(), 0).getDataList();
                            try {
                                // The server list is reversed in place, so storing and the
                                // end-of-batch check both follow the reversed order.
                                Collections.reverse(messages.getMessages());
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());
                            }
                            // 标记本地已存在（指纹相同）的消息
                            for (BigGroupMSG.MessagesDTO messages1 : messages.getMessages()) {
                                for (Message message : IM_ChatMessages) {
                                    // A server message is marked when any local message has the
                                    // same non-null fingerprint; a message without a fingerprint
                                    // is never marked and is treated as new.
                                    if (messages1.getFingerprint() != null && message.getFingerPrintOfProtocal() != null&&messages1.getFingerprint().equals(message.getFingerPrintOfProtocal())) {
                                        messages1.setAlready(true);
                                    }
                                }
                            }
                            // Counts every message, whether stored, skipped or already present, so
                            // the report runs once, on the last one; e.g. with three messages
                            // where the second is already stored, i becomes 1, 2, 3 and the report
                            // fires at 3.
                            int i = 0;
                            for (BigGroupMSG.MessagesDTO messages1 : messages.getMessages()) {
                                if(!messages1.isAlready()) {
                                    int type = CommonUtils.getIntValue(Integer.valueOf(messages1.getChatType()), -1);
                                    // Only chat types 1 and 3 are stored. Other types are
                                    // skipped but still counted.
                                    if (type == 1 || type == 3) {
                                        String myGroupAlias = "";
                                        String userFaceUrl = "";
                                        // Type 3 messages get message type 90 and keep an empty
                                        // alias and avatar; type 1 messages read both from the
                                        // JSON in remarks, and a parse failure leaves them empty.
                                        if (type == 3) {
                                            messages1.setMsgType(90);
                                        } else {
                                            try {
                                                JSONObject jsonObject1 = JSONObject.parseObject(messages1.getRemarks());
                                                if (jsonObject1 != null) {
                                                    myGroupAlias = jsonObject1.getString("myGroupAlias");
                                                    userFaceUrl = jsonObject1.getString("userFaceUrl");
                                                }
                                            } catch (Exception e) {
                                                Log.e(TAG, e.getMessage());
                                            }
                                        }
                                        MsgBody4Group body4Group = MsgBody4Group.constructGroupChatMsgBody(messages1.getMsgType(), messages1.getFromUid(), myGroupAlias, groupInfo.getId(), messages1.getMsgContent());
                                        body4Group.setUserAvatarFileName(userFaceUrl);
                                        try {
                                            // Each message is stored as incoming with the server's
                                            // timestamp, fingerprint, id and reply content; a
                                            // failure for one message is logged and the loop
                                            // continues.
                                            GChatDataHelper.addChatMessageData_incoming(context, groupInfo.getId(), groupInfo.getGroupName(), body4Group, Long.valueOf(messages1.getCreateTimestamp()).longValue(), false, false,messages1.getFingerprint(),messages1.getId(), null, 1, null, true, 0, messages1.getReplyContent());
                                        } catch (Exception e) {
                                            Log.e(TAG, e.getMessage());
                                        }
                                    }
                                    i++;
                                    if (i >= messages.getMessages().size()) {
                                        String CurrentLoginUserId = MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
                                        // The key is Groupid followed by the current user id, and
                                        // the value is expected as "time##id", e.g. "t##m" gives
                                        // time t and id m; a value without ## sends nothing.
                                        String lastMessageId = PreferencesToolkits.getLastMessageId(context, Groupid + CurrentLoginUserId);
                                        // 保存格式为 "时间##消息id"
                                        if (lastMessageId.contains("##")) {
                                            String[] split = lastMessageId.split("##");
                                            BigGroupMessage message = new BigGroupMessage();
                                            message.setGroupId(Groupid);
                                            message.setLastMessageId(split[1]);
                                            message.setLastMessageTime(split[0]);
                                            // The report runs on a plain thread because
                                            // onPostExecute is on the main thread; its result is
                                            // never read.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DataFromClient dataClient = DataFromClient.n().setNewData(new Gson().toJson(message));
                                                    HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dataClient, true, 0, MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP + "/biggroupMessage/setLastMessageId", true);
                                                }
                                            }).start();
                                        }
                                    }
                                }else{
                                    // Already-present messages still advance the counter, so the
                                    // same report is sent when the last message was already
                                    // stored.
                                    i++;
                                    if (i >= messages.getMessages().size()) {
                                        String CurrentLoginUserId = MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
                                        String lastMessageId = PreferencesToolkits.getLastMessageId(context, Groupid + CurrentLoginUserId);
                                        if (lastMessageId.contains("##")) {
                                            String[] split = lastMessageId.split("##");
                                            BigGroupMessage message = new BigGroupMessage();
                                            message.setGroupId(Groupid);
                                            message.setLastMessageId(split[1]);
                                            message.setLastMessageTime(split[0]);
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DataFromClient dataClient = DataFromClient.n().setNewData(new Gson().toJson(message));
                                                    HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dataClient, true, 0, MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP + "/biggroupMessage/setLastMessageId", true);
                                                }
                                            }).start();
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Only a result that is not a success is logged; a 200 reply with no messages,
                    // or a non-200 code, does nothing.
                    Log.e(TAG, "群消息从服务端获取失败.");
                }
            }catch (Exception e){
                Log.e(TAG,e.getMessage());
            }
        }
    }
}
