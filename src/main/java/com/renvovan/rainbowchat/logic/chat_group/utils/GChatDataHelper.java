/*
 * Turns group-chat events into stored messages and reminders. The system-notice helpers pick
 * Chinese or English wording from TimeToolKitLocal.isChineseLanguage(), then pass the group id and
 * the finished text to addSystemInfoData, which builds a group system body. The two
 * addChatMessageData_incoming overloads share one pipeline: work out whether the local user was
 * mentioned, build a Message through MessageExt, attach an extra JSON string, store it with the
 * groups-message provider, maybe play a sound, resolve the sender's display name, decide the
 * unread count and notification, and finally add an alarm. addChatMessageData_incoming1 runs only
 * the build steps and returns the Message, while addChatMessageData_outgoing stores a Message
 * built elsewhere.
 */
package com.renvovan.rainbowchat.logic.chat_group.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.MessageListByIdData;
import com.renvovan.rainbowchat.emoji.DisplayRules;
import com.renvovan.rainbowchat.emoji.bean.Emojicon;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.logic.chat_root.utils.NotificationPromptHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.TimeToolKitLocal;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/**
 * 群聊聊天数据处理的助手类。
 */
public class GChatDataHelper {

    /**
     * 构建本地用户转让群主成功后的系统提示信息。
     *
     * @param context 上下文对象
     * @param userNicknames 新群主的昵称
     * @param Gid 群id
     * @param nickName 用户昵称
     * @param Owner_uid 群组创建者id
     */
    public static void addSystenInfo_transferSucessForLocalUser(Context context ,String userNicknames
            , String Gid , String nickName , String Owner_uid ,String friendsInGroup ,Observer messageObserver,int mChatType){
        // A null nickname produces no notice at all, while an empty one still produces the fixed
        // prefix with nothing after it.
        if(userNicknames != null) {
            String msg = "";
            // The language test runs once per call, so the notice is fixed in the language active
            // when the event is handled.
            if(TimeToolKitLocal.isChineseLanguage()) {
                msg = "你已经把群主权限转让给了" + userNicknames;
            }else {
                msg = "You have transferred the group leader's permission to" + "\"" + userNicknames+"\"";
            }
            // Gid goes into the userUid slot, which is one of only two values addSystemInfoData
            // reads; the nickname and the later arguments are forwarded but not read there.
            GChatDataHelper.addSystemInfoData(context, Gid, nickName, msg, 0, false,false
                    , Owner_uid, friendsInGroup, messageObserver, mChatType,Owner_uid);
        }
    }
    /**
     * 构建本地用户移除群成员成功后的系统提示信息。
     *
     * @param context 上下文对象
     * @param userNicknames 被移除的群成员
     * @param Gid 群id
     * @param nickName 用户昵称
     * @param Owner_uid 群组创建者id
     */
    public static void addSystenInfo_removeMembersSucessForLocalUser(Context context ,ArrayList<GroupInfo.MembersDTO> userNicknames
    , String Gid , String nickName , String Owner_uid ,String friendsInGroup,Observer messageObserver,int mChatType){
        // Null and empty lists both give length 0, so the guard on the next line skips the notice
        // for either.
        int length = userNicknames == null ? 0 : userNicknames.size();
        if(userNicknames != null&&length>0) {
            String msg = "";
            String user = "";
            // With more than one member, only the first member's group alias is named, followed by
            // a suffix instead of the other names.
            if(length>1){
                    if(TimeToolKitLocal.isChineseLanguage()) {
                            user = "\"" + userNicknames.get(0).getGroupAlias()+"等人";

                    }else {
                            // Example: three members whose first alias is Ann give "Ann and so on"
                            // 3people, with quotes around the alias part and no space before
                            // people.
                            user = "\"" + userNicknames.get(0).getGroupAlias() + " and so on" + "\" " + length + "people";
                    }
            }else {
                // A single member is simply quoted, e.g. "Ann".
                user = "\"" + userNicknames.get(0).getGroupAlias()+"\"";
            }

            if(TimeToolKitLocal.isChineseLanguage()) {
                msg = "你已把"  + user+ "移除该群聊！";
            }else {
                // The quoted user string from above is spliced between the two fixed phrases
                // without added spaces.
                msg = "You will" + user + "Moved out of the group";
            }
            // Same forwarding as the transfer notice: only Gid and msg reach the body builder.
            GChatDataHelper.addSystemInfoData(context, Gid, nickName, msg, 0, false,false
                    , Owner_uid, friendsInGroup, messageObserver, mChatType,Owner_uid);
        }
    }

    /**
     * 构建本地用户邀请群成员成功后的系统提示信息。
     *
     * @param context 上下文对象
     * @param userNicknames 被邀请的群成员
     * @param Gid 群id
     * @param nickName 用户昵称
     * @param Owner_uid 群组创建者
     */
    public static void addSystenInfo_inviteMembersSucessForLocalUser(Context context ,ArrayList<GroupInfo.MembersDTO> userNicknames
            , String Gid , String nickName , String Owner_uid ,String friendsInGroup,Observer messageObserver,int mChatType){
        // Uses the same summarising rule as the removal notice: when the list has more than one
        // entry, the first alias stands for the whole list.
        int length = userNicknames == null ? 0 : userNicknames.size();
        if(userNicknames != null&&length>0) {
            String msg = "";
            String user = "";
            if(length>1){
                if(TimeToolKitLocal.isChineseLanguage()) {
                    user = "\"" + userNicknames.get(0).getGroupAlias()+"等人";

                }else {
                    user = "\"" + userNicknames.get(0).getGroupAlias() + " and so on" + "\" " + length + "people";
                }
            }else {
                user = "\"" + userNicknames.get(0).getGroupAlias()+"\"";
            }
            if(TimeToolKitLocal.isChineseLanguage()) {
                msg = "你邀请" + user + "加入群聊";
            }else {
                msg = "Your invitation" + user + "Joined the group chat";
            }
            // Identical forwarding to the other notices, so invite, remove and transfer notices
            // differ only in their text.
            GChatDataHelper.addSystemInfoData(context, Gid, nickName, msg, 0, false,false
                    , Owner_uid, friendsInGroup, messageObserver, mChatType,Owner_uid);
        }
    }

    /**
     * 构建本地用户修改群名后的系统提示信息。
     *
     * @param context 上下文对象
     * @param Gid 群id
     * @param groupName 新的群名称
     * @param Owner_uid 群组创建者
     */
    public static void addSystemInfo_groupNameChangedForLocalUser(Context context ,String Gid
            , String groupName , String Owner_uid ,String friendsInGroup,Observer messageObserver,int mChatType){
        // Unlike the other notices there is no null guard, so a null groupName is concatenated as
        // the text null.
        String msg = "";
        if(TimeToolKitLocal.isChineseLanguage()) {
            msg = "你已修改群名称为" + groupName;
        }else {
            msg = "You have changed the group name to" + "\"" +groupName+"\"";
        }
        // The new group name fills the nickname slot here; addSystemInfoData does not read that
        // slot.
        GChatDataHelper.addSystemInfoData(context, Gid, groupName, msg, 0, false,false
                , Owner_uid, friendsInGroup, messageObserver, mChatType,Owner_uid);
    }/**
     * 构建群语音通话邀请的系统提示信息。
     *
     * @param context 上下文对象
     * @param msg 提示内容
     * @param Gid 群id
     * @param userNicknames 用户昵称
     * @param Owner_uid 群组创建者
     */
    public static void addSystemInfo_groupCarmeraInviteForLocalUser(Context context ,String msg
            , String Gid , String userNicknames , String Owner_uid ,String friendsInGroup,Observer messageObserver,int mChatType){
            // The caller supplies the finished text, so no language check or null check happens
            // here.
            GChatDataHelper.addSystemInfoData(context, Gid, userNicknames, msg, 0, false,false
                    , Owner_uid, friendsInGroup, messageObserver, mChatType,Owner_uid);

    }


    /**
     * 构建群语音通话结束后的系统提示信息。
     *
     * @param context 上下文对象
     * @param Gid 群id
     * @param userNicknames 用户昵称
     * @param Owner_uid 群组创建者
     */
    public static void addSystemInfo_groupCarmeraOffdForLocalUser(Context context ,String Gid
            , String userNicknames , String Owner_uid ,String friendsInGroup,Observer messageObserver,int mChatType){

            // The text is fixed and only its language varies; no user or duration is included.
            String msg = "";
            if(TimeToolKitLocal.isChineseLanguage()) {
                msg = "语音通话已结束";
            }else {
                msg = "The voice call has ended";
            }
        GChatDataHelper.addSystemInfoData(context, Gid, userNicknames, msg, 0, false,false
                , Owner_uid, friendsInGroup, messageObserver, mChatType,Owner_uid);

    }

    /**
     * 构建一条群系统提示消息体。
     */
    public static void addSystemInfoData(Context context, String userUid
            , String userNicknames , String msg, long timestampStr
            , boolean removeAgreeRelationCacheInfo , boolean refreshChattingUIMyStatus
            , String Owner_uid, String friendsInGroup,Observer o,int mChatType,String groupName){
        // Only userUid, which every caller above fills with the group id, and msg are used to
        // build the body.
        MsgBody4Group.constructGroupSystenMsgBody(userUid, msg);
    }

    /**
     * 收到一条群聊消息后构造消息内容数据并放入到对应群的聊天记录队列中。
     *
     * @param context level-1上下文对象
     * @param groupId 群id
     * @param groupTitle 群抬头昵称
     * @param ccmd_body 消息内容对象
     * @param sysdate 消息的发送系统时间（时间戳形式）
     * @param removeAgreeRelationCacheInfo 标识是否需要显示通知栏提示
     * @param refreshChattingUIMyStatus 标识是否需要播放提示声音
     * @param fingerPrint 本条消息的指纹id
     * @param msgId 消息唯一id
     * @param atUserIdsJson 用户@的id列表
     * @param isSendOk true表示服务端已成功收到消息
     */
    public static void addChatMessageData_incoming(Context context, String groupId, String groupTitle, MsgBody4Group ccmd_body
            , long sysdate, boolean removeAgreeRelationCacheInfo , boolean refreshChattingUIMyStatus, String fingerPrint, String msgId,Observer o,int chatType,String atUserIdsJson
            ,boolean isSendOk ,int iseCometype,String extraJsonstr)
    {
        // ** @用户处理逻辑 Begin **//
        //* 存储此条消息中的@部分信息
        boolean ifMeMentionedBBS = false;
        // A non-empty at-list decides the mention flag on its own; the group's stored alarm is
        // consulted only when the list is null or empty.
        if(atUserIdsJson != null && atUserIdsJson.length() > 0)
        {
            Gson gson = new Gson();
            // Gson reads the string as a JSON array of ids, e.g. ["12","34"]; text that is not a
            // JSON array makes Gson throw JsonSyntaxException before anything is stored.
            List<String> temps = gson.fromJson(atUserIdsJson, new TypeToken<List<String>>() {}.getType());
            // The loop never breaks or resets, so once one id matches, later ids cannot clear the
            // flag.
            for(String atuid : temps)
            {
                // Compared against the logged-in user's id on every iteration; a match sets the
                // flag for this message.
                if(atuid.equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                    ifMeMentionedBBS = true; // 此条消息中@到了我自己
                }
                // The literal id 111111 also sets the flag, whoever the local user is.
                if(atuid.equals("111111")){
                    ifMeMentionedBBS = true;
                }
            }
        }
        else
        {
            //* 没有@列表时，沿用该群已有提醒中的@标记
            AlarmDto bbsChatAlarmDto = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmDto(9, groupId);
            // Carries an earlier mention forward: if the group's existing alarm, looked up with
            // type 9, reports isAite, a follow-up message without an at-list keeps the flag set.
            if (bbsChatAlarmDto != null && bbsChatAlarmDto.isAite())
            {
                ifMeMentionedBBS = true;
            }
        }
        // ** @用户处理逻辑 End **//


        // ** 获得下面要用到的相关信息 Begin **//
        // ** 最终被存储到Alarm对象中的文本显示信息
        String lastMessage = ccmd_body.getM();

        // 标识最后一条聊天信息的系统prompt显示时间
        long timestamp = sysdate;
        // A non-positive sysdate, e.g. 0, becomes ToolKits.getTimeStamp() for the Message only;
        // the alarm call at the end still receives the raw sysdate.
        timestamp = (timestamp <= 0?ToolKits.getTimeStamp():timestamp);
        // ** 获得上面要用到的相关信息 End **//

        Message caMessage = MessageExt.prepareChatMessageData_incoming(ccmd_body.getF(), ccmd_body.getNickName(), lastMessage
                , context, timestamp, ccmd_body.getTy());
        caMessage.setUserAvatarFileNameForBBSCome(ccmd_body.getUserAvatarFileName());
        // The fingerprint links this Message to the protocol packet that delivered it and is
        // passed to the alarm too.
        caMessage.setFingerPrintOfProtocal(fingerPrint);
        // 消息id
        caMessage.setMessageId(msgId);
        caMessage.setReceive(1);
        GroupInfo groupInfo = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(String.valueOf(groupId));
        // When the group is known locally, extra becomes a JSON object with three keys, e.g.
        // {"sysdate":1700,"msgid":"m1","userFaceUrl":"a.png"}.
        if(groupInfo != null) {
            JSONObject extraJson = new JSONObject();
            extraJson.put("sysdate",sysdate);
            extraJson.put("msgid",msgId);
            extraJson.put("userFaceUrl",ccmd_body.getUserAvatarFileName());
            caMessage.setExtra(extraJson.toJSONString());
        }

        // A non-empty extraJsonstr replaces the object above entirely instead of merging with it;
        // fastjson's parseObject throws on malformed text and returns null for the text null,
        // which the next check skips.
        if(extraJsonstr != null&&extraJsonstr.length()>0){
            JSONObject extraJson = JSONObject.parseObject(extraJsonstr);
            if(extraJson !=null) {
                caMessage.setExtra(extraJson.toJSONString());
            }

        }

        // Messages from other users always get send status 1; the local user's own echoed messages
        // get it only when isSendOk is true and otherwise keep what MessageExt set.
        if(!ccmd_body.getF().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
            caMessage.setSendStatus(1);
        }
        if(isSendOk){
            caMessage.setSendStatus(1);
        }
        if(caMessage != null) {
            caMessage.setUserAvatarFileNameForBBSCome(ccmd_body.getUserAvatarFileName());
            // Stored with no list data, the final null; the observer o is handed to the provider
            // so it can react to the insert.
            MyApplication.getInstance(context).getIMClientManager().getGroupsMessagesProvider().putMessage(context, groupId, caMessage,o,0,null);
        }

        // ---------------------------------------------- 【1】播放收到消息的提示声音
        if(refreshChattingUIMyStatus) {
            // 播放提示声音
            if(PreferencesToolkits.isAPPMsgToneOpen(context) && !PreferencesToolkits.isGroupMsgToneOpen(context, groupId)) {
                // The sound needs refreshChattingUIMyStatus, isAPPMsgToneOpen true and
                // isGroupMsgToneOpen false; it plays even when this group is open on screen and
                // even for the local user's own messages, since this block runs before those
                // checks.
                PromtHelper.messagePromt(context);
            }
        }

        // 如果是群聊消息，朋友不为空，且是朋友，在好友备注不为空的时候显示好友备注的那个名称
        FriendInfo f = null;
        String input =ccmd_body.getNickName();
        // f is assigned inside the condition, so the && order guarantees the alias is read only
        // after the provider, roster and lookup checks pass; an empty but non-null alias still
        // replaces the nickname.
        boolean condition = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider() != null&&//好友列表提供者不为空
                MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().isUserInRoster(ccmd_body.getF())&&//好友关系存在
                (f=MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(ccmd_body.getF())) != null&&//好友信息存在
                f.getUserFriendAlias()!=null;//好友备注存在
        if(condition) {
             input = f.getUserFriendAlias();
        }

        // ---------------------------------------------- 【2】当前正处于该群的聊天界面时，不计未读、不显示通知
            boolean allMsg = (MyApplication.getInstance(context).getIMClientManager().getCurrentFrontGroupChattingGroupID() != null
                    && MyApplication.getInstance(context).getIMClientManager().getCurrentFrontGroupChattingGroupID().equals(groupId));//查看当前聊天界面
            // Stays 0 unless the branch below sets it, and is passed to the alarm as the unread
            // count for this message.
            int unReadCount = 0;
            if(allMsg)
            {
                // With this group's chat screen in front, the mention flag is cleared and no
                // notification is shown, but the alarm is still updated below.
                ifMeMentionedBBS = false;
            }
            else
            {
                // The local user's own messages never count as unread and never raise a
                // notification.
                if(!ccmd_body.getF().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                    // 撤回消息的提示不需要红点
                    boolean varde = caMessage.getText().contains("withdrew the message") ||
                            caMessage.getText().contains("撤回了一条消息");
                    // Recall notices are matched by substring in either language, so any text
                    // containing one of those phrases is left at 0 unread.
                    if(!varde) {
                        unReadCount = 1;
                    }
                    // The notification needs removeAgreeRelationCacheInfo and the same two
                    // preference values as the sound.
                    if (removeAgreeRelationCacheInfo)
                    {
                        // 如果消息提示音是开启着的
                        if (PreferencesToolkits.isAPPMsgToneOpen(context) && !PreferencesToolkits.isGroupMsgToneOpen(context, groupId))
                        {
                            String scContent = ccmd_body.getM();
                            //拿到所有emoji
                            List<Emojicon> all = DisplayRules.getAllByType();
                            // Each emoji whose value occurs in the text is replaced by its name
                            // for the notification only; replace swaps every occurrence, and the
                            // stored Message and the alarm keep the original text.
                            for (Emojicon emojicon : all) {
                                if (scContent.contains(emojicon.getValue())) {
                                    //替换所有表情
                                    scContent = scContent.replace(emojicon.getValue(), emojicon.getName());
                                }
                            }
                            // For chatType 9 the preview becomes the alarm_lottei string resource,
                            // whatever the message said.
                            if (chatType == 9) {
                                scContent = context.getString(R.string.alarm_lottei);
                            }
                            // 显示最近消息的提示条
                            NotificationPromptHelper.showAGroupChatMsgNotivication(context
                                    , GroupEntity.isWorldChat(groupId)
                                    , ccmd_body.getTy()
                                    , scContent
                                    , input
                                    , groupId
                                    , groupTitle);
                        }
                    }
                }
            }

        // * 添加群聊消息提醒
        MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addAGroupChatMsgAlarm(ccmd_body.getTy(), groupId, groupTitle, input
                , ccmd_body.getM(), sysdate, unReadCount, ifMeMentionedBBS, fingerPrint,"");
    }


    /**
     * 收到一条群聊消息后构造消息内容数据并放入到对应群的聊天记录队列中。
     *
     * @param context level-1上下文对象
     * @param groupId 群id
     * @param groupTitle 群抬头昵称
     * @param ccmd_body 消息内容对象
     * @param sysdate 消息的发送系统时间（时间戳形式）
     * @param removeAgreeRelationCacheInfo 标识是否需要显示通知栏提示
     * @param refreshChattingUIMyStatus 标识是否需要播放提示声音
     * @param fingerPrint 本条消息的指纹id
     * @param msgId 消息唯一id
     * @param atUserIdsJson 用户@的id列表
     * @param isSendOk true表示服务端已成功收到消息
     */
    public static void addChatMessageData_incoming(Context context, String groupId, String groupTitle, MsgBody4Group ccmd_body
            , long sysdate, boolean removeAgreeRelationCacheInfo , boolean refreshChattingUIMyStatus, String fingerPrint, String msgId,Observer o,int chatType,String atUserIdsJson
            ,boolean isSendOk ,int iseCometype,String extraJsonstr,String messageid,String seqId,Observer observer2,int extraCode, ArrayList<Message> arrayList,MessageListByIdData data2)
    {

        // ** @用户处理逻辑 Begin **//
        //* 存储此条消息中的@部分信息
        boolean ifMeMentionedBBS = false;
        // The mention rules match the shorter overload: the at-list if present, otherwise the
        // existing alarm's isAite value.
        if(atUserIdsJson != null && atUserIdsJson.length() > 0)
        {
            Gson gson = new Gson();
            List<String> temps = gson.fromJson(atUserIdsJson, new TypeToken<List<String>>() {}.getType());
            for(String atuid : temps)
            {
                if(atuid.equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                    ifMeMentionedBBS = true; // 此条消息中@到了我自己
                }
                if(atuid.equals("111111")){
                    ifMeMentionedBBS = true;
                }
            }
        }
        else
        {
            //* 没有@列表时，沿用该群已有提醒中的@标记
            AlarmDto bbsChatAlarmDto = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmDto(9, groupId);
            if (bbsChatAlarmDto != null && bbsChatAlarmDto.isAite())
            {
                ifMeMentionedBBS = true;
            }
        }
        // ** @用户处理逻辑 End **//


        // ** 获得下面要用到的相关信息 Begin **//
        // ** 最终被存储到Alarm对象中的文本显示信息
        String lastMessage = ccmd_body.getM();

        // 标识最后一条聊天信息的系统prompt显示时间
        long timestamp = sysdate;
        timestamp = (timestamp <= 0?ToolKits.getTimeStamp():timestamp);
        // ** 获得上面要用到的相关信息 End **//

        Message caMessage = MessageExt.prepareChatMessageData_incoming(ccmd_body.getF(), ccmd_body.getNickName(), lastMessage
                , context, timestamp, ccmd_body.getTy());
        caMessage.setUserAvatarFileNameForBBSCome(ccmd_body.getUserAvatarFileName());
        caMessage.setFingerPrintOfProtocal(fingerPrint);
        // 消息id
        caMessage.setMessageId(msgId);
        caMessage.setReceive(1);
        // seqId is stored on the Message and later passed to the alarm, where the shorter overload
        // passes an empty string.
        caMessage.setSeqId(seqId);
        GroupInfo groupInfo = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(String.valueOf(groupId));
        // Parsed first so the block below can add its keys to it.
        if(extraJsonstr != null&&extraJsonstr.length()>0){
            JSONObject extraJson = JSONObject.parseObject(extraJsonstr);
            if(extraJson !=null) {
                caMessage.setExtra(extraJson.toJSONString());
            }

        }
        // Merge case: with the group known and extra non-empty, four keys are written into the
        // parsed object, overwriting keys of the same name. Example: extraJsonstr {"a":1} gives
        // {"a":1,"sysdate":...,"msgid":...,"userFaceUrl":...,"msgId":...}; msgid holds msgId and
        // msgId holds messageid, as JSON keys are case-sensitive.
        if(groupInfo != null&&caMessage.getExtra() != null&&caMessage.getExtra().length()>0) {
            JSONObject extraJson = JSONObject.parseObject(caMessage.getExtra());
            extraJson.put("sysdate",sysdate);
            extraJson.put("msgid",msgId);
            extraJson.put("userFaceUrl",ccmd_body.getUserAvatarFileName());
            extraJson.put("msgId",messageid);
            caMessage.setExtra(extraJson.toJSONString());
        }else {
            // Otherwise a fresh object is built, so when the group is not known locally any
            // content taken from extraJsonstr above is replaced.
            JSONObject extraJson = new JSONObject();
            extraJson.put("sysdate",sysdate);
            extraJson.put("msgid",msgId);
            extraJson.put("userFaceUrl",ccmd_body.getUserAvatarFileName());
            extraJson.put("msgId",messageid);
            caMessage.setExtra(extraJson.toJSONString());
        }

        if(!ccmd_body.getF().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
            caMessage.setSendStatus(1);
        }
        if(isSendOk){
            caMessage.setSendStatus(1);
        }
        if(caMessage != null) {
            caMessage.setUserAvatarFileNameForBBSCome(ccmd_body.getUserAvatarFileName());
            // A non-null observer2 selects putMessageTwo, which also gets extraCode and arrayList;
            // otherwise putMessage receives data2 instead.
            if(observer2 != null) {
                MyApplication.getInstance(context).getIMClientManager().getGroupsMessagesProvider()
                        .putMessageTwo(context, groupId, caMessage,o,0,observer2,extraCode,arrayList);
            }else {
                MyApplication.getInstance(context).getIMClientManager().getGroupsMessagesProvider()
                        .putMessage(context, groupId, caMessage,o,0,data2);
            }
        }

        // ---------------------------------------------- 【1】播放收到消息的提示声音
        if(refreshChattingUIMyStatus) {
            // 播放提示声音
            if(PreferencesToolkits.isAPPMsgToneOpen(context) && !PreferencesToolkits.isGroupMsgToneOpen(context, groupId)) {
                PromtHelper.messagePromt(context);
            }
        }

        // 如果是群聊消息，朋友不为空，且是朋友，在好友备注不为空的时候显示好友备注的那个名称
        FriendInfo f = null;
        String input =ccmd_body.getNickName();
        boolean condition = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider() != null&&//好友列表提供者不为空
                MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().isUserInRoster(ccmd_body.getF())&&//好友关系存在
                (f=MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(ccmd_body.getF())) != null&&//好友信息存在
                f.getUserFriendAlias()!=null;//好友备注存在
        if(condition) {
            input = f.getUserFriendAlias();
        }

        // ---------------------------------------------- 【2】当前正处于该群的聊天界面时，不计未读、不显示通知
        boolean allMsg = (MyApplication.getInstance(context).getIMClientManager().getCurrentFrontGroupChattingGroupID() != null
                && MyApplication.getInstance(context).getIMClientManager().getCurrentFrontGroupChattingGroupID().equals(groupId));//查看当前聊天界面
        int unReadCount = 0;
        // From here the flow matches the shorter overload, including the foreground check,
        // own-message check and recall-text rule.
        if(allMsg)
        {
            ifMeMentionedBBS = false;
        }
        else
        {
            if(!ccmd_body.getF().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                // 撤回消息的提示不需要红点
                boolean varde = caMessage.getText().contains("withdrew the message") ||
                        caMessage.getText().contains("撤回了一条消息");
                if(!varde) {
                    unReadCount = 1;
                }
                if (removeAgreeRelationCacheInfo)
                {
                    // 如果消息提示音是开启着的
                    if (PreferencesToolkits.isAPPMsgToneOpen(context) && !PreferencesToolkits.isGroupMsgToneOpen(context, groupId))
                    {
                        String scContent = ccmd_body.getM();
                        //拿到所有emoji
                        List<Emojicon> all = DisplayRules.getAllByType();
                        for (Emojicon emojicon : all) {
                            if (scContent.contains(emojicon.getValue())) {
                                //替换所有表情
                                scContent = scContent.replace(emojicon.getValue(), emojicon.getName());
                            }
                        }
                        // As in the shorter overload, chatType 9 replaces the preview with the
                        // alarm_lottei string resource.
                        if (chatType == 9) {
                            scContent = context.getString(R.string.alarm_lottei);
                        }
                        // 显示最近消息的提示条
                        NotificationPromptHelper.showAGroupChatMsgNotivication(context
                                , GroupEntity.isWorldChat(groupId)
                                , ccmd_body.getTy()
                                , scContent
                                , input
                                , groupId
                                , groupTitle);
                    }
                }
            }
        }

        // * 添加群聊消息提醒
        MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().addAGroupChatMsgAlarm(ccmd_body.getTy(), groupId, groupTitle, input
                , ccmd_body.getM(), sysdate, unReadCount, ifMeMentionedBBS, fingerPrint,seqId);
    }



    /**
     * Builds the same Message as the long addChatMessageData_incoming overload, with seqId and the
     * merged extra JSON, but stores nothing, plays no sound and adds no alarm; the caller decides
     * what to do with the returned Message.
     */
    public static Message addChatMessageData_incoming1(Context context, String groupId, String groupTitle, MsgBody4Group ccmd_body
            , long sysdate, boolean removeAgreeRelationCacheInfo , boolean refreshChattingUIMyStatus, String fingerPrint, String msgId,Observer o,int chatType,String atUserIdsJson
            ,boolean isSendOk ,int iseCometype,String extraJsonstr,String messageid,String seqId,Observer observer2,int extraCode, ArrayList<Message> arrayList,MessageListByIdData data2)
    {

        // ** @用户处理逻辑 Begin **//
        //* 存储此条消息中的@部分信息
        boolean ifMeMentionedBBS = false;
        if(atUserIdsJson != null && atUserIdsJson.length() > 0)
        {
            Gson gson = new Gson();
            List<String> temps = gson.fromJson(atUserIdsJson, new TypeToken<List<String>>() {}.getType());
            for(String atuid : temps)
            {
                if(atuid.equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
                    ifMeMentionedBBS = true; // 此条消息中@到了我自己
                }
                if(atuid.equals("111111")){
                    ifMeMentionedBBS = true;
                }
            }
        }
        else
        {
            //* 没有@列表时，沿用该群已有提醒中的@标记
            AlarmDto bbsChatAlarmDto = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmDto(9, groupId);
            if (bbsChatAlarmDto != null && bbsChatAlarmDto.isAite())
            {
                ifMeMentionedBBS = true;
            }
        }
        // ** @用户处理逻辑 End **//


        // ** 获得下面要用到的相关信息 Begin **//
        // ** 最终被存储到Alarm对象中的文本显示信息
        String lastMessage = ccmd_body.getM();

        // 标识最后一条聊天信息的系统prompt显示时间
        long timestamp = sysdate;
        // Same non-positive fallback as the other overloads; sysdate itself still goes unchanged
        // into the extra JSON below.
        timestamp = (timestamp <= 0?ToolKits.getTimeStamp():timestamp);
        // ** 获得上面要用到的相关信息 End **//

        Message caMessage = MessageExt.prepareChatMessageData_incoming(ccmd_body.getF(), ccmd_body.getNickName(), lastMessage
                , context, timestamp, ccmd_body.getTy());
        caMessage.setUserAvatarFileNameForBBSCome(ccmd_body.getUserAvatarFileName());
        caMessage.setFingerPrintOfProtocal(fingerPrint);
        // 消息id
        caMessage.setMessageId(msgId);
        caMessage.setReceive(1);
        caMessage.setSeqId(seqId);
        GroupInfo groupInfo = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(String.valueOf(groupId));
        if(extraJsonstr != null&&extraJsonstr.length()>0){
            JSONObject extraJson = JSONObject.parseObject(extraJsonstr);
            if(extraJson !=null) {
                caMessage.setExtra(extraJson.toJSONString());
            }

        }
        // Extra-building rules are the same as in the long overload: merge when the group is known
        // and extra is non-empty, otherwise a new four-key object.
        if(groupInfo != null&&caMessage.getExtra() != null&&caMessage.getExtra().length()>0) {
            JSONObject extraJson = JSONObject.parseObject(caMessage.getExtra());
            extraJson.put("sysdate",sysdate);
            extraJson.put("msgid",msgId);
            extraJson.put("userFaceUrl",ccmd_body.getUserAvatarFileName());
            extraJson.put("msgId",messageid);
            caMessage.setExtra(extraJson.toJSONString());
        }else {
            JSONObject extraJson = new JSONObject();
            extraJson.put("sysdate",sysdate);
            extraJson.put("msgid",msgId);
            extraJson.put("userFaceUrl",ccmd_body.getUserAvatarFileName());
            extraJson.put("msgId",messageid);
            caMessage.setExtra(extraJson.toJSONString());
        }

        // Send status follows the same rule as the other overloads, so batch-built messages show
        // the same status as stored ones.
        if(!ccmd_body.getF().equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())) {
            caMessage.setSendStatus(1);
        }
        if(isSendOk){
            caMessage.setSendStatus(1);
        }
        if(caMessage != null) {
            caMessage.setUserAvatarFileNameForBBSCome(ccmd_body.getUserAvatarFileName());
            return caMessage;
        }
        return null;
    }

    /**
     * 发送一条聊天消息数据到聊天队列中。
     * */
    public static Message addChatMessageData_outgoing(Context context, final String groupId, Message chatMessage)
    {
        // Stored with no observer and no list data, and the same instance is returned so the
        // caller can keep updating the Message it already holds.
        MyApplication.getInstance(context).getIMClientManager().getGroupsMessagesProvider().putMessage(context, groupId, chatMessage,null,0,null);

        return chatMessage;
    }
}
