/*
 * Fetches the latest message of one conversation on a background thread and, on the UI thread,
 * turns it into a chat alarm with an optional tone and system notification when that message is
 * newer than what was last recorded. doInBackground checks for a local user and calls
 * HttpRestHelper.submitGetSingoinfo with the two string parameters. onPostExecute parses the reply
 * with fastjson and maps its 'data' with Gson into LastMessageBy. For a one-to-one chat with a
 * known friend whose last message has status 3, it also writes the message timestamp into a
 * LitePal MessageTimeDB row. A shared-preferences record keyed by conversation id plus local user
 * id holds 'time##messageId##previousTime##flag' and decides whether an alarm is raised, so a
 * message already recorded does not raise a second one.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.LastMessageBy;
import com.renvovan.rainbowchat.bean.MessageTimeDB;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.logic.chat_root.utils.NotificationPromptHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.List;

import org.litepal.LitePal;

/**
 * Single-use AsyncTask that takes two string parameters and yields a DataFromServer; it reports no
 * progress, and all parsing and alarm work happens in onPostExecute.
 */
public class QueryGetLastMessageSingleAsync extends AsyncTask<String, Integer, DataFromServer> {

    private static final String TAG = "QueryGetLastMessageSingleAsync";

    /**
     * Used for the application singleton, string resources, preferences and notifications; it is
     * read from both the background thread and the UI thread.
     */
    private Context context = null;

    public QueryGetLastMessageSingleAsync(Context theContext)
    {
        this.context = theContext;
    }


    /**
     * Runs off the UI thread; without a local user there is no id to build preference keys or
     * database ids from, so the task returns the default failed result instead of making the
     * request.
     */
    @Override
    protected DataFromServer doInBackground(String... params) {
        if (MyApplication.getInstance(this.context).getIMClientManager().getLocalUserInfo() == null) {
            // 本地数据意外为空，这里的处理等价于用户还没有登陆，直接退出即可
            ToolKits.fetalErrorAlert(this.context);

            return DataFromServer.createDefaultFailed();
        }

        // params[0] goes to the request unchanged; params[1] is converted with Integer.valueOf,
        // which throws NumberFormatException on a null or non-numeric string, so callers must pass
        // a numeric second parameter.
        return HttpRestHelper.submitGetSingoinfo(params[0],Integer.valueOf(params[1]));
    }

    @Override
    protected void onPostExecute(DataFromServer aInfoBean) {
        // Only a non-null, successful transport result is processed; any other result leaves
        // preferences, alarms and the database untouched.
        if(aInfoBean != null) {
            if (aInfoBean != null && aInfoBean.isSuccess()) {
                // The alarms provider is asked to load its data before any alarm is added further
                // down.
                MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().loadDatasOnce();
                Gson gson1 = new Gson();
                // The reply body is parsed as a JSON object; nothing below runs unless 'code' is
                // the string 200 and 'data' is non-empty.
                JSONObject jsonObject = JSONObject.parseObject(aInfoBean.getReturnValue().toString());
                String data = jsonObject.getString("data");
                String code = jsonObject.getString("code");
                if (code.equals("200"))   //success
                {
                    if (data != null && data.length() > 0) {
                        Log.d(TAG, data);
                        // The 'data' string is mapped by Gson onto LastMessageBy; a null
                        // lastMessage ends processing with no preference write and no alarm.
                        LastMessageBy lastMessageBy = gson1.fromJson(data, LastMessageBy.class);
                        if (lastMessageBy.getLastMessage() != null) {
                            LastMessageBy.LastMessageDTO lastMessageDTO = lastMessageBy.getLastMessage();
                            String userIdLocal = MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
                            String managerText = "";
                            // userid is the peer user id for a one-to-one chat and the group id
                            // otherwise; followed by the local user id it forms the preference
                            // key, e.g. peer 'u7' and local user 'm1' give 'u7m1'.
                            String userid = lastMessageBy.getSingle() ? lastMessageBy.getUserId() : lastMessageBy.getGroupId();


                            //这里是单聊  已读时记录阅读时间
                            if (lastMessageBy.getSingle()) {

                                // An unknown peer skips the LitePal read-time step entirely but
                                // still goes through the preference check below.
                                FriendInfo friendInfo = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(lastMessageBy.getUserId());
                                RosterElementEntity1 rosterElementEntity1 = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();

                                // 如果聊天对象存在
                                if (friendInfo != null) {
                                    // 单聊已读
                                    if (lastMessageDTO.getStatus() == 3) {
                                        //利用litepal查询
                                        List<MessageTimeDB> messageTimeDB = LitePal.where("message_id = ?", rosterElementEntity1.getId() + friendInfo.getId()).find(MessageTimeDB.class);

                                        // Rows are keyed by local user id followed by friend id,
                                        // e.g. 'm1' and 'f2' give 'm1f2'; the first matching row
                                        // gets both start and end time set to the message's
                                        // creation timestamp.
                                        if (messageTimeDB != null && messageTimeDB.size() > 0) {
                                            MessageTimeDB messageTimeDBItem = messageTimeDB.get(0);
                                            messageTimeDBItem.setStartTime(lastMessageDTO.getCreateTimestamp());
                                            messageTimeDBItem.setEndTime(lastMessageDTO.getCreateTimestamp());
                                            // Updating by the row's own id writes the changed
                                            // fields back to that row only.
                                            messageTimeDBItem.update(messageTimeDBItem.getId());
                                        } else {
                                            // 不存在记录时新建一条
                                            MessageTimeDB messageTimeDB_item = new MessageTimeDB();
                                            // When no row exists, a new one is saved under the
                                            // same concatenated key, so the next run for this
                                            // friend takes the update branch.
                                            messageTimeDB_item.setMessage_id(rosterElementEntity1.getId() + friendInfo.getId());
                                            messageTimeDB_item.setStartTime(lastMessageDTO.getCreateTimestamp());
                                            messageTimeDB_item.setEndTime(lastMessageDTO.getCreateTimestamp());
                                            messageTimeDB_item.save();
                                        }
                                    }
                                }

                            }

                            // A null record means this conversation has not been recorded yet and
                            // leads to the else branch that creates it; otherwise the record is
                            // split on '##'.
                            managerText = PreferencesToolkits.getLastMessageId(context, userid + userIdLocal);
                            if (managerText != null) {
                                // A non-null record without '##' is left as it is and raises no
                                // alarm.
                                if (managerText.contains("##")) {
                                    String[] strings = managerText.split("##");
                                    // The stored time and the server's lastMessageTime are both
                                    // parsed as longs, so both must be numeric strings.
                                    Long mnLocalTiame = Long.valueOf(strings[0]);
                                    boolean biaoshi = false;
                                    // The message counts as new when its time is later than the
                                    // stored one, or equal with a different message id. Example:
                                    // with stored '100##a##90##2', server time 120 sets the flag,
                                    // time 100 with id 'a' does not, time 100 with id 'b' does,
                                    // and any time below 100 never does.
                                    if (mnLocalTiame < Long.valueOf(lastMessageBy.getLastMessageTime())) {
                                        biaoshi = true;
                                    } else if (mnLocalTiame.longValue() == Long.valueOf(lastMessageBy.getLastMessageTime()).longValue()) {
                                        if (!strings[1].equals(lastMessageBy.getLastMessageId())) {
                                            biaoshi = true;
                                        }
                                    }

                                    if (biaoshi) {
                                        // The new record shifts the old time into the third slot
                                        // and ends in '2'; for stored '100##a##90##2' and server
                                        // time 120 with id 'b' it becomes '120##b##100##2'. It is
                                        // saved before the alarm is built, so a failure below does
                                        // not make the same message count as new again.
                                        PreferencesToolkits.saveLastMessageId(context, lastMessageBy.getLastMessageTime() + "##" + lastMessageBy.getLastMessageId() + "##" + strings[0] + "##" + "2", userid + userIdLocal);

                                        //这里是单聊
                                        if (lastMessageBy.getSingle()) {
                                            try {
                                                // The friend is looked up by userid, which equals
                                                // the peer user id in this branch; if the lookup
                                                // returns null, getUserNickname throws inside the
                                                // try and alarm, tone and notification are all
                                                // skipped with only a log line.
                                                FriendInfo friendInfo = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(userid);
                                                String content1 = "";
                                                // Message type 9 uses the alarm_lottei string
                                                // resource as preview text; every other type is
                                                // rendered by MessageExt.parseMessageContentPreview
                                                // from content and type.
                                                if (lastMessageDTO.getMsgType() == 9) {
                                                    content1 = context.getString(R.string.alarm_lottei);
                                                } else {
                                                    content1 = MessageExt.parseMessageContentPreview(context, lastMessageDTO.getMsgContent(), lastMessageDTO.getMsgType());
                                                }

                                                // The alarm receives the server's unread count, the
                                                // sender id, the creation timestamp as a long and
                                                // the fingerprint, with empty strings for the fourth
                                                // and last arguments.
                                                MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addChatMessageAlarm(context, lastMessageBy.getUserId(), friendInfo.getUserNickname(), "", content1, lastMessageBy.getUnReadCount(), lastMessageDTO.getFromUid(), Long.valueOf(lastMessageDTO.getCreateTimestamp()), 0,lastMessageDTO.getFingerprint(),"");


                                                // The tone follows the app-wide tone preference and
                                                // the notification follows the client manager's
                                                // getMessageNoti flag; each is decided on its own.
                                                if (PreferencesToolkits.isAPPMsgToneOpen(context)) {
                                                    PromtHelper.messagePromt(context);
                                                }

                                                if (MyApplication.getInstance(context).getIMClientManager().getMessageNoti()) {
                                                    NotificationPromptHelper.showRecievedFriendMessageNotivication(context, friendInfo.getId(), friendInfo.getUserNickname(), content1);
                                                }
                                            } catch (Exception e1) {
                                                // Any exception ends this one-to-one alert at the
                                                // point it was thrown and is only logged.
                                                Log.e(TAG, e1.getMessage());
                                            }
                                        } else {
                                            String myGroupAlias = "";
                                            // The sender's group alias comes from the
                                            // 'myGroupAlias' key of the remarks JSON when remarks
                                            // are non-empty, and stays an empty string otherwise.
                                            if (lastMessageDTO.getRemarks() != null && lastMessageDTO.getRemarks().length() > 0) {
                                                JSONObject jsonObject1 = JSONObject.parseObject(lastMessageDTO.getRemarks());
                                                myGroupAlias = jsonObject1.getString("myGroupAlias");
                                            }
                                            try {
                                                // For a message sent by the local user the alias is
                                                // set to null before the alarm and notification are
                                                // built.
                                                if (lastMessageDTO.getFromUid().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                                                    myGroupAlias = null;
                                                }

                                                //这里是@标志
                                                boolean isAire = false;
                                                // Remarks are parsed again for the @ list: when
                                                // 'aite' holds a JSON string array, the flag is set
                                                // if any id equals the local user id or the literal
                                                // '111111'. Example: aite '["m1","u9"]' with local
                                                // user 'm1' sets it; without an 'aite' key the flag
                                                // stays false.
                                                JSONObject jsonObjectAite = JSONObject.parseObject(lastMessageDTO.getRemarks());
                                                if (jsonObjectAite!=null && jsonObjectAite.containsKey("aite")) {
                                                    String aite = jsonObjectAite.getString("aite");
                                                    if (aite != null && aite.length() > 0) {
                                                        Gson gson = new Gson();
                                                        List<String> strings1 = gson.fromJson(aite, new TypeToken<List<String>>() {
                                                        }.getType());
                                                        for (String id : strings1) {
                                                            if (id.equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                                                                isAire = true;
                                                            } else if (id.equals("111111")) {
                                                                isAire = true;
                                                            }
                                                        }

                                                    }
                                                    else{
                                                        //如果不存在直接取群聊提醒中的@标志
                                                        AlarmDto alarmDto = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmDto(9, lastMessageBy.getGroupId());
                                                        // When 'aite' is present but empty, the flag is
                                                        // copied from the existing alarm fetched with type 9
                                                        // and this group id; if there is none it stays
                                                        // false.
                                                        if(alarmDto!=null){
                                                            isAire=alarmDto.isAite();
                                                        }
                                                    }
                                                }



                                                // Unlike the one-to-one path, the group alarm gets
                                                // the raw msgContent together with type, group name,
                                                // alias, timestamp, unread count and the @ flag.
                                                MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addAGroupChatMsgAlarm(lastMessageDTO.getMsgType(), lastMessageBy.getGroupId(), lastMessageBy.getGroupName(), myGroupAlias, lastMessageDTO.getMsgContent(), Long.valueOf(lastMessageDTO.getCreateTimestamp()), lastMessageBy.getUnReadCount(), isAire,lastMessageDTO.getFingerprint(),"");
                                                if (PreferencesToolkits.isAPPMsgToneOpen(context)) {
                                                    // The tone plays only when the app-wide tone is on
                                                    // and isGroupMsgToneOpen returns false for this
                                                    // group.
                                                    if (!PreferencesToolkits.isGroupMsgToneOpen(context, lastMessageBy.getGroupId())) {
                                                        PromtHelper.messagePromt(context);
                                                    }
                                                }
                                                if (MyApplication.getInstance(context).getIMClientManager().getMessageNoti()) {
                                                    // GroupEntity.isWorldChat on the group id is passed
                                                    // along with type, content, alias and group name to
                                                    // build the group notification.
                                                    NotificationPromptHelper.showAGroupChatMsgNotivication(context, GroupEntity.isWorldChat(lastMessageBy.getGroupId()), lastMessageDTO.getMsgType(), lastMessageDTO.getMsgContent(), myGroupAlias, lastMessageBy.getGroupId(), lastMessageBy.getGroupName());
                                                }
                                            } catch (Exception e) {
                                                Log.e(TAG, e.getMessage());
                                            }
                                        }

                                    } else {
                                        // Message not new: stored time, id and previous time are
                                        // written back unchanged with the flag set to '1', e.g.
                                        // '100##a##90##2' becomes '100##a##90##1'.
                                        PreferencesToolkits.saveLastMessageId(context, strings[0] + "##" + strings[1] + "##" + strings[2] + "##" + "1", userid + userIdLocal);
                                    }
                                }
                            } else {

                                // First record for this conversation: previous time is '0' and the
                                // flag '2', e.g. '120##b##0##2', and the alert path then runs
                                // exactly as for a new message.
                                PreferencesToolkits.saveLastMessageId(context, lastMessageBy.getLastMessageTime() + "##" + lastMessageBy.getLastMessageId() + "##" + "0" + "##" + "2", userid + userIdLocal);


                                if (lastMessageBy.getSingle()) {
                                    // The friend is fetched outside the try here; a null result
                                    // still fails inside it at getUserNickname and is only logged.
                                    FriendInfo friendInfo = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(userid);
                                    try {
                                        String content1 = "";
                                        if (lastMessageDTO.getMsgType() == 9) {
                                            content1 = context.getString(R.string.alarm_lottei);
                                        } else {
                                            content1 = MessageExt.parseMessageContentPreview(context, lastMessageDTO.getMsgContent(), lastMessageDTO.getMsgType());
                                        }
                                        MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addChatMessageAlarm(context, lastMessageBy.getUserId(), friendInfo.getUserNickname(), "", content1, lastMessageBy.getUnReadCount(), lastMessageDTO.getFromUid(), Long.valueOf(lastMessageDTO.getCreateTimestamp()), 0,lastMessageDTO.getFingerprint(),"");


                                        if (PreferencesToolkits.isAPPMsgToneOpen(context)) {
                                            PromtHelper.messagePromt(context);
                                        }
                                        if (MyApplication.getInstance(context).getIMClientManager().getMessageNoti()) {
                                            NotificationPromptHelper.showRecievedFriendMessageNotivication(context, friendInfo.getId(), friendInfo.getUserNickname(), content1);
                                        }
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

                                        boolean isAire = false;
                                        //这里是@标志
                                        JSONObject jsonObjectAite = JSONObject.parseObject(lastMessageDTO.getRemarks());

                                        // Same @ detection as the new-message path: the local user
                                        // id or '111111' in the 'aite' list sets the flag, and an
                                        // empty 'aite' copies it from the existing type-9 alarm of
                                        // this group.
                                        if (jsonObjectAite!=null && jsonObjectAite.containsKey("aite")) {
                                            String aite = jsonObjectAite.getString("aite");
                                            if (aite != null && aite.length() > 0) {
                                                Gson gson = new Gson();
                                                List<String> strings1 = gson.fromJson(aite, new TypeToken<List<String>>() {
                                                }.getType());
                                                for (String id : strings1) {
                                                    if (id.equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                                                        isAire = true;
                                                    } else if (id.equals("111111")) {
                                                        isAire = true;
                                                    }
                                                }

                                            }
                                            else{
                                                //如果不存在直接取群聊提醒中的@标志
                                                AlarmDto alarmDto = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmDto(9, lastMessageBy.getGroupId());
                                                if(alarmDto!=null){
                                                    isAire=alarmDto.isAite();
                                                }
                                            }
                                        }

                                        // The group alarm is added before the tone and
                                        // notification, so a failure in either of those still
                                        // leaves the alarm in place.
                                        MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addAGroupChatMsgAlarm(lastMessageDTO.getMsgType(), lastMessageBy.getGroupId(), lastMessageBy.getGroupName(), myGroupAlias, lastMessageDTO.getMsgContent(), Long.valueOf(lastMessageDTO.getCreateTimestamp()), lastMessageBy.getUnReadCount(), isAire,lastMessageDTO.getFingerprint(),"");
                                        if (PreferencesToolkits.isAPPMsgToneOpen(context)) {
                                            if (!PreferencesToolkits.isGroupMsgToneOpen(context, lastMessageBy.getGroupId())) {
                                                PromtHelper.messagePromt(context);
                                            }
                                        }
                                        if (MyApplication.getInstance(context).getIMClientManager().getMessageNoti()) {
                                            NotificationPromptHelper.showAGroupChatMsgNotivication(context, GroupEntity.isWorldChat(lastMessageBy.getGroupId()), lastMessageDTO.getMsgType(), lastMessageDTO.getMsgContent(), myGroupAlias, lastMessageBy.getGroupId(), lastMessageBy.getGroupName());
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
