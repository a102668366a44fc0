/*
 * Pages through the session list from the server and, for each session, adds a one-to-one or group
 * chat alarm when its last message is newer than the preference record kept for that session.
 * doInBackground checks for a local user and calls HttpRestHelper.submitGetSessionInfoPage with a
 * start value. onPostExecute maps the whole reply with Gson into GetSessionInfoPage and walks its
 * sessions, applying the same LitePal read-time update and 'time##messageId##previousTime##flag'
 * record as the single-conversation query, but with no tone or notification. When the page reports
 * hasNext, a new task starts from the latest date in AlarmsHistoryTable; after the last page the
 * observer is called.
 */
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
import com.renvovan.rainbowchat.bean.GetSessionInfoPage;
import com.renvovan.rainbowchat.bean.MessageTimeDB;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.sqlite.AlarmsHistoryTable;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.List;
import java.util.Observer;

import org.litepal.LitePal;

/**
 * Each instance handles one page and starts its successor itself, handing on the same observer, so
 * a caller executes only the first page.
 */
public class QueryGetSessionInfoPageAsync extends AsyncTask<String, Integer, DataFromServer> {

    private static final String TAG = "QueryGetSessionInfoPageAsync";
    private Context context = null;

    /**
     * Receives update(null, null) once the last page is processed; it may be null, in which case
     * nothing is notified. A chain that stops early on a failed request, a code other than 200 or
     * empty data never calls it.
     */
    private Observer AlarmsObserverSucces = null;

    public QueryGetSessionInfoPageAsync(Context theContext, Observer AlarmsObserv) {
        this.context = theContext;
        this.AlarmsObserverSucces = AlarmsObserv;
    }

    @Override
    protected DataFromServer doInBackground(String... params) {
        if (MyApplication.getInstance(this.context).getIMClientManager().getLocalUserInfo() == null) {
            // 本地数据意外为空，这里的处理等价于用户还没有登陆，直接退出即可
            ToolKits.fetalErrorAlert(this.context);

            return DataFromServer.createDefaultFailed();
        }

        // params[0] is the start value of the page: the caller supplies it for the first page and
        // later pages use the maximum date read from AlarmsHistoryTable.
        return HttpRestHelper.submitGetSessionInfoPage(params[0]);
    }

    @Override
    protected void onPostExecute(DataFromServer aInfoBean) {
        if(aInfoBean != null) {
            // Processing needs a non-null successful result, code '200' and a non-empty 'data'
            // field; without them neither another page is fetched nor the observer called.
            if (aInfoBean != null && aInfoBean.isSuccess()) {
                MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().loadDatasOnce();
                Gson gson1 = new Gson();
                JSONObject jsonObject = JSONObject.parseObject(aInfoBean.getReturnValue().toString());
                String data = jsonObject.getString("data");
                String code = jsonObject.getString("code");
                boolean hasNext = false;
                if (code.equals("200"))   //success
                {
                    if (data != null && data.length() > 0) {
                        // Gson maps the whole reply, not only 'data', onto GetSessionInfoPage, and
                        // hasNext is taken before the session list is examined.
                        GetSessionInfoPage sessionInfoPage = gson1.fromJson(aInfoBean.getReturnValue().toString(), GetSessionInfoPage.class);
                         hasNext = sessionInfoPage.getData().isHasNext();


                        // Sessions are handled in list order, each with its own preference key of
                        // peer or group id followed by local user id, e.g. 'g5' and 'm1' give
                        // 'g5m1'.
                        if (sessionInfoPage.getData() != null && sessionInfoPage.getData().getSessionList().size() > 0) {
                            for (GetSessionInfoPage.SessionList lastMessageBy : sessionInfoPage.getData().getSessionList()) {
                                //这里是有数据
                                if (lastMessageBy.getLastMessage() != null) {
                                    GetSessionInfoPage.SessionList.LastMessageDTO lastMessageDTO = lastMessageBy.getLastMessage();
                                    String userIdLocal = MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
                                    String managerText = "";
                                    String userid = lastMessageBy.isSingle() ? lastMessageBy.getUserId() : lastMessageBy.getGroupId();


                                    //这里是单聊  已读时记录阅读时间
                                    if (lastMessageBy.isSingle()) {

                                        // A known friend whose last message has status 3 gets the
                                        // creation timestamp stored as start and end time of the
                                        // MessageTimeDB row keyed by local id plus friend id,
                                        // creating the row when none matches.
                                        FriendInfo friendInfo = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(lastMessageBy.getUserId());
                                        RosterElementEntity1 rosterElementEntity1 = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();

                                        // 如果聊天对象存在
                                        if (friendInfo != null) {
                                            // 单聊已读
                                            if (lastMessageDTO.getStatus() == 3) {
                                                //利用litepal查询
                                                List<MessageTimeDB> messageTimeDB = LitePal.where("message_id = ?", rosterElementEntity1.getId() + friendInfo.getId()).find(MessageTimeDB.class);

                                                if (messageTimeDB != null && messageTimeDB.size() > 0) {
                                                    MessageTimeDB messageTimeDBItem = messageTimeDB.get(0);
                                                    messageTimeDBItem.setStartTime(lastMessageDTO.getCreateTimestamp());
                                                    messageTimeDBItem.setEndTime(lastMessageDTO.getCreateTimestamp());
                                                    messageTimeDBItem.update(messageTimeDBItem.getId());
                                                } else {
                                                    // 不存在记录时新建一条
                                                    MessageTimeDB messageTimeDB_item = new MessageTimeDB();
                                                    messageTimeDB_item.setMessage_id(rosterElementEntity1.getId() + friendInfo.getId());
                                                    messageTimeDB_item.setStartTime(lastMessageDTO.getCreateTimestamp());
                                                    messageTimeDB_item.setEndTime(lastMessageDTO.getCreateTimestamp());
                                                    messageTimeDB_item.save();
                                                }
                                            }
                                        }

                                    }

                                    // A null record leads to creating 'time##id##0##2', a record
                                    // containing '##' is compared below, and anything else is left
                                    // unchanged.
                                    managerText = PreferencesToolkits.getLastMessageId(context, userid + userIdLocal);
                                    if (managerText != null) {
                                        if (managerText.contains("##")) {
                                            String[] strings = managerText.split("##");
                                            Long mnLocalTiame = Long.valueOf(strings[0]);
                                            boolean biaoshi = false;
                                            // New when the server time is later, or equal with a
                                            // different id; when the stored time is later, cmd 20
                                            // on the last message still counts as new. Example:
                                            // stored '100##a##90##2' with server time 80, id 'c'
                                            // and cmd 20 gives '80##c##100##2'.
                                            if (mnLocalTiame < Long.valueOf(lastMessageBy.getLastMessageTime())) {
                                                biaoshi = true;
                                            } else if (mnLocalTiame.longValue() == Long.valueOf(lastMessageBy.getLastMessageTime()).longValue()) {
                                                if (!strings[1].equals(lastMessageBy.getLastMessageId())) {
                                                    biaoshi = true;
                                                }
                                            } else if(lastMessageDTO.getCmd()==20){
                                                biaoshi = true;
                                            }

                                            if (biaoshi) {
                                                Log.i(TAG, "onPostExecute: " +userid + userIdLocal);
                                                // The record is saved before the alarm, so an
                                                // exception while adding it does not make the same
                                                // message count as new on a later run.
                                                PreferencesToolkits.saveLastMessageId(context, lastMessageBy.getLastMessageTime() + "##" + lastMessageBy.getLastMessageId() + "##" + strings[0] + "##" + "2", userid + userIdLocal);

                                                //这里是单聊
                                                if (lastMessageBy.isSingle()) {
                                                    try {
                                                        String content1 = "";
                                                        // Type 9 previews as the alarm_lottei string; the
                                                        // session's userName from the server is used as
                                                        // alarm title, so no friend lookup is needed.
                                                        if (lastMessageDTO.getMsgType() == 9) {
                                                            content1 = context.getString(R.string.alarm_lottei);
                                                        } else {
                                                            content1 = MessageExt.parseMessageContentPreview(context, lastMessageDTO.getMsgContent(), lastMessageDTO.getMsgType());
                                                        }

                                                        // The last message's seqId is passed as final
                                                        // argument, where the single-conversation query
                                                        // passes an empty string.
                                                        MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addChatMessageAlarm(context, lastMessageBy.getUserId(), lastMessageBy.getUserName(), "", content1, lastMessageBy.getUnReadCount(), lastMessageDTO.getFromUid(), Long.valueOf(lastMessageDTO.getCreateTimestamp()), 0, lastMessageDTO.getFingerprint(), lastMessageDTO.getSeqId());


                                                    } catch (Exception e1) {
                                                        Log.e(TAG, e1.getMessage());
                                                    }
                                                } else {
                                                    try {
                                                        String myGroupAlias = "";
                                                        if (lastMessageDTO.getRemarks() != null && lastMessageDTO.getRemarks().length() > 0) {
                                                            JSONObject jsonObject1 = JSONObject.parseObject(lastMessageDTO.getRemarks());
                                                            myGroupAlias = jsonObject1.getString("myGroupAlias");
                                                        }

                                                        // The alias taken from remarks is set to null for
                                                        // messages sent by the local user.
                                                        if (lastMessageDTO.getFromUid().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                                                            myGroupAlias = null;
                                                        }
                                                        // The @ flag is passed as false and no tone or
                                                        // notification follows, so a page only fills the
                                                        // alarm list.
                                                        MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addAGroupChatMsgAlarm(lastMessageDTO.getMsgType(), lastMessageBy.getGroupId(), lastMessageBy.getGroupName(), myGroupAlias, lastMessageDTO.getMsgContent(), Long.valueOf(lastMessageDTO.getCreateTimestamp()), lastMessageBy.getUnReadCount(), false, lastMessageDTO.getFingerprint(), lastMessageDTO.getSeqId());

                                                    } catch (Exception e) {
                                                        Log.e(TAG, e.getMessage());
                                                    }
                                                }

                                            } else {
                                                // Message not new: only the last slot becomes '1',
                                                // e.g. '100##a##90##2' turns into '100##a##90##1'.
                                                PreferencesToolkits.saveLastMessageId(context, strings[0] + "##" + strings[1] + "##" + strings[2] + "##" + "1", userid + userIdLocal);
                                            }
                                        }
                                    } else {

                                        // First record for this session: previous time '0' and
                                        // flag '2', then the alarm is added as for a new message.
                                        PreferencesToolkits.saveLastMessageId(context, lastMessageBy.getLastMessageTime() + "##" + lastMessageBy.getLastMessageId() + "##" + "0" + "##" + "2", userid + userIdLocal);


                                        if (lastMessageBy.isSingle()) {
                                            try {
                                                String content1 = "";
                                                if (lastMessageDTO.getMsgType() == 9) {
                                                    content1 = context.getString(R.string.alarm_lottei);
                                                } else {
                                                    content1 = MessageExt.parseMessageContentPreview(context, lastMessageDTO.getMsgContent(), lastMessageDTO.getMsgType());
                                                }
                                                MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addChatMessageAlarm(context, lastMessageBy.getUserId(), lastMessageBy.getUserName(), "", content1, lastMessageBy.getUnReadCount(), lastMessageDTO.getFromUid(), Long.valueOf(lastMessageDTO.getCreateTimestamp()), 0, lastMessageDTO.getFingerprint(), lastMessageDTO.getSeqId());

                                            } catch (Exception e1) {
                                                Log.e(TAG, e1.getMessage());
                                            }
                                        } else {

                                            String myGroupAlias = "";
                                            if (lastMessageDTO.getRemarks() != null && lastMessageDTO.getRemarks().length() > 0) {
                                                JSONObject jsonObject1 = JSONObject.parseObject(lastMessageDTO.getRemarks());
                                                myGroupAlias = jsonObject1.getString("myGroupAlias");
                                            }

                                            try {
                                                if (lastMessageDTO.getFromUid().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                                                    myGroupAlias = null;
                                                }
                                                MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addAGroupChatMsgAlarm(lastMessageDTO.getMsgType(), lastMessageBy.getGroupId(), lastMessageBy.getGroupName(), myGroupAlias, lastMessageDTO.getMsgContent(), Long.valueOf(lastMessageDTO.getCreateTimestamp()), lastMessageBy.getUnReadCount(), false, lastMessageDTO.getFingerprint(), lastMessageDTO.getSeqId());
                                            } catch (Exception e) {
                                                Log.e(TAG, e.getMessage());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // With a further page, the alarms table is opened and getMAXdate for the
                        // local user supplies the next start value; a new task is executed with it
                        // and the same observer.
                        if (hasNext) {
                            String userIdLocal = MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
                            AlarmsHistoryTable alarmsHistoryTable = AlarmsHistoryTable.getInstance(context);
                            alarmsHistoryTable.open();
                            String maxtime = alarmsHistoryTable.getMAXdate(userIdLocal);
                            Log.i(TAG, "startTime: " + maxtime);
                            new QueryGetSessionInfoPageAsync(context, this.AlarmsObserverSucces).execute(maxtime);
                        }
                        else{
                            //没有下一页时通知观察者
                            if (AlarmsObserverSucces != null) {
                                // update(null, null) carries no data; it only signals that the
                                // last page has been processed.
                                AlarmsObserverSucces.update(null,null);
                            }
                        }
                    }

                }
            }
        }
    }
}
