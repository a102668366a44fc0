/*
 * Parses incoming server payloads for friend requests, presence and call signalling, and sends
 * outgoing friend-chat messages of several kinds. The public chat senders each build an Observer.
 * They hand it, with a numeric wire type and a fingerprint, to the private sendMessageAsync. That
 * method replaces emoji values with names, attaches any pending reply target and image size, and
 * emits the packet over the socket with a timed ack listener. The ack callback runs on the UI
 * thread, marks the local copy by fingerprint, refreshes alarms and QoS queues, and persists the
 * result in a store chosen by type. Reply state is shared through static fields of
 * FriendChattingActivity. Friend-request and call-signalling commands go instead through
 * SendDataHelper.sendMessageImpl with QoS on, and their int result is returned unchanged.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.BitmapHelper;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendApply;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.FriendInfoDB;
import com.renvovan.rainbowchat.bean.MessageDB;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.emoji.DisplayRules;
import com.renvovan.rainbowchat.emoji.bean.Emojicon;
import com.renvovan.rainbowchat.im.dto.CMDBody4AddFriendRequest;
import com.renvovan.rainbowchat.im.dto.CMDBody4ProcessFriendRequest;
import com.renvovan.rainbowchat.im.dto.MsgBody4Friend;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.network.im.MessageQoSHelper;
import com.renvovan.rainbowchat.network.im.SendDataHelper;
import com.renvovan.rainbowchat.socketio.AckWithTimeOut;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;

import java.io.File;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.litepal.LitePal;

/**
 * 消息内容解析与发送辅助类。
 */
public class MessageHelper {
    /**
     * Log tag used by every Log call in this class except the "ACK_SOCKET" debug lines inside the
     * ack callback.
     */
    private static final String TAG = MessageHelper.class.getSimpleName();

    /**
     * 解析服务端发来的加好友被拒信息。
     */
    public static RosterElementEntity1 parseProcessAdd$Friend$Req_SERVER$TO$A_REJECT_RESULTMessage(String content) {
        // Prints the raw payload to standard output, then maps it onto a RosterElementEntity1 with
        // a new Gson instance per call. The JSON keys must match that bean's field names, and
        // malformed JSON makes Gson throw to the caller.
        System.out.println("!!!!!!收到服务端发过来的好加友被拒信息："+content);
        return new Gson().fromJson(content, RosterElementEntity1.class);
    }

    /**
     * Same pattern as the reject parser: the raw JSON is printed first, then deserialized into a
     * FriendInfo with a fresh Gson.
     */
    public static FriendInfo parseProcessAdd$Friend$Req_friend$Info$Server$To$ClientMessage(String content) {
        System.out.println("!!!!!!收到服务端发过来的新好友信息："+content);
        return new Gson().fromJson(content, FriendInfo.class);
    }

    /**
     * Hands the error payload back exactly as received, with no parsing and no logging.
     */
    public static String parseAddFriendRequestResponse_for$error_server$to$a(String content) {
        return content;
    }

    /**
     * Logs the forwarded request, then deserializes it into the nested FriendApply.RecordsDTO
     * type, so the payload has to use that record's field names.
     */
    public static FriendApply.RecordsDTO parseAddFriendRequestInfo_server$to$b(String content) {
        System.out.println("!!!!!!收到服务端转发的加好友请求："+content);
        return new Gson().fromJson(content, FriendApply.RecordsDTO.class);
    }

    /**
     * The payload is printed inside the online notice as the user it concerns and is then returned
     * unchanged, so the caller receives the raw string.
     */
    public static String pareseRecieveOnlineNotivication(String content) {
        System.out.println("!!!!!!!!!!!!》》收到用户"+content+"的上线通知！");
        return content;
    }

    /**
     * Mirror of the online notice: the payload is printed as the user whose offline notice arrived
     * and is returned as is.
     */
    public static String pareseRecieveOfflineNotivication(String content) {
        System.out.println("!!!!!!!!!!!!《《收到用户"+content+"的下线通知！");
        return content;
    }

    /**
     * 解析VideoAndVoiceRequest$Requestting_from$a。
     */
    public static String pareseVideoAndVoiceRequest$Requestting_from$a(String content) {
        // Pass-through: the call-request payload is returned untouched, leaving all interpretation
        // to the caller.
        return content;
    }

    /**
     * 解析VideoAndVoiceRequest$Accept_to$a。
     */
    public static String pareseVideoAndVoiceRequest$Accept_to$a(String content) {
        // Same pass-through for the accept signal; nothing is checked or logged.
        return content;
    }

    /**
     * 解析VideoAndVoiceRequest$Reject_to$a。
     */
    public static String pareseVideoAndVoiceRequest$Reject_to$a(String content) {
        // Pass-through for the reject signal, identical in behaviour to the accept parser above.
        return content;
    }

    /**
     * 解析VideoAndVoiceRequest$Abort_from$a。
     */
    public static String pareseVideoAndVoiceRequest$Abort_from$a(String content) {
        // Pass-through for the abort signal.
        return content;
    }

    /**
     * 解析VideoAndVoice$EndChatting_from$a。
     */
    public static String pareseVideoAndVoice$EndChatting_from$a(String content) {
        // Pass-through for the end-of-call signal.
        return content;
    }

    /**
     * 解析VideoAndVoice$SwitchToVoiceOnly_from$a。
     */
    public static String pareseVideoAndVoice$SwitchToVoiceOnly_from$a(String content) {
        // Pass-through for the switch to voice only.
        return content;
    }

    /**
     * 解析VideoAndVoice$SwitchToVoiceAndVideo_from$a。
     */
    public static String pareseVideoAndVoice$SwitchToVoiceAndVideo_from$a(String content) {
        // Pass-through for the switch back to voice and video; like every parser of this group it
        // returns its argument.
        return content;
    }

    // ---------------------------------------------------------------以下是发出内容部分

    /**
     * 发出普通消息
     *
     * @param fingerPring
     *            消息指纹
     */
    public static void sendPlainTextMessageAsync(final Activity activity,
                                                 final String friendUID,
                                                 final String message,
                                                 final Observer sucessObsExtra,int type,int lottei, final String fingerPring) {
        // sendMessageAsync runs this callback right after the emit call returns, not when the
        // server acks. The bubble therefore appears before delivery is known. It is built with the
        // caller-supplied fingerprint, so a resend keeps the same key that the ghost map and
        // database rows are looked up by.
        Observer callback = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // 显示到界面上
                if(lottei ==9){
                    ChatDataHelper.addChatMessageData_outgoing(activity, friendUID,
                            MessageExt.createChatMsgEntity_OUTGO_LOTTEI(message, fingerPring),type);
                }else{
                    ChatDataHelper.addChatMessageData_outgoing(activity, friendUID,
                            MessageExt.createChatMsgEntity_OUTGO_TEXT(message, fingerPring),type);
                }

                // The optional extra observer is notified with null arguments after the bubble is
                // added, so callers learn only that the step ran, not which message it was.
                if (sucessObsExtra != null)
                    sucessObsExtra.update(null, null);
            }
        };

        // 发送消息动作
        if(lottei==9){
            // The same lottei test picks the wire message type, so the bubble shown and the packet
            // sent always agree: type 9 for lottei 9, type 0 for everything else.
            sendMessageAsync(activity,9, friendUID,message, fingerPring,callback,type);
        }else{
            sendMessageAsync(activity,0, friendUID,message, fingerPring,callback,type);
        }

    }
    /**
     * 发出普通消息
     *
     * @param message
     *            消息内容
     * @param sucessObsExtra
     *            发送成功后通知扩展观察者
     */
    public static void sendPlainTextMessageAsync(final Activity activity,
                                                 final String friendUID,
                                                 final String message,
                                                 final Observer sucessObsExtra,int type,int lottei) {
        // 生成消息指纹码（此指纹码的目的是解决QoS机制中判断消息是否重复问题）
        final String fingerPring = Protocal.genFingerPrint();

        // Identical to the overload above except that the fingerprint is generated just before, so
        // each call creates a new message rather than repeating an earlier one.
        Observer callback = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // 显示到界面上
                if(lottei == 9){
                    ChatDataHelper.addChatMessageData_outgoing(activity, friendUID,
                            MessageExt.createChatMsgEntity_OUTGO_LOTTEI(message, fingerPring),type);
                }else{
                    ChatDataHelper.addChatMessageData_outgoing(activity, friendUID,
                            MessageExt.createChatMsgEntity_OUTGO_TEXT(message, fingerPring),type);
                }

                // As in the fingerprint overload, the extra observer is only told that the local
                // bubble was added.
                if (sucessObsExtra != null)
                    sucessObsExtra.update(null, null);
            }
        };

        // 发送消息动作
        if(lottei==9){
            // Wire type follows the same 9-or-0 rule as the bubble chosen in the callback.
            sendMessageAsync(activity,9, friendUID,message, fingerPring,callback,type);
        }else{
            sendMessageAsync(activity,0, friendUID,message, fingerPring,callback,type);
        }
    }

    /**
     * 发出图片消息
     *
     * @param message
     *            消息内容
     * @param sucessObsExtra
     *            发送成功后通知扩展观察者
     */
    public static void sendImageMessageAsync(final Activity activity,
                                             final String friendUID,
                                             final String message,
                                             final String fingerPring,
                                             final Observer sucessObsExtra,int type) {
        // Unlike the text, gift, contact and location senders, this callback adds no bubble. It
        // only forwards to the extra observer, and the body is sent as message type 1 under the
        // fingerprint the caller passed.
        Observer callback = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (sucessObsExtra != null)
                    sucessObsExtra.update(null, null);
            }
        };

        // 发送消息动作
        sendMessageAsync(activity, 1, friendUID, message, fingerPring,callback,type);
    }

    /**
     * 发出语音消息
     *
     * @param message
     *            消息内容
     * @param sucessObsExtra
     *            发送成功后通知扩展观察者
     */
    public static void sendVoiceMessageAsync(final Activity activity,
                                             final String friendUID,
                                             final String message,
                                             final String fingerPring,
                                             final Observer sucessObsExtra,int type) {
        // Voice behaves like images: no bubble is created here, the body is sent unchanged as
        // message type 2, and only the extra observer is notified.
        Observer callback = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (sucessObsExtra != null)
                    sucessObsExtra.update(null, null);
            }
        };

        // 发送消息动作
        sendMessageAsync(activity,2, friendUID,message, fingerPring,callback,type);
    }

    /**
     * 发出礼物消息（我要送出礼物）
     *
     * @param giftIdent
     *            礼物图片的本地标识
     * @param sucessObsExtra
     *            发送成功后通知扩展观察者
     */
    public static void sendGift$For$SendMessageAsync(final Activity activity,
                                                     final String friendUID,
                                                     final String giftIdent,
                                                     final Observer sucessObsExtra,
                                                     final int type) {
        // 生成消息指纹码（此指纹码的目的是解决QoS机制中判断消息是否重复问题）
        final String fingerPring = Protocal.genFingerPrint();

        // The gift identifier is both the bubble content and the wire body. It is sent as message
        // type 3 under the fingerprint generated just above.
        Observer callback = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // 显示到界面上
                ChatDataHelper
                        .addChatMessageData_outgoing(
                                activity,
                                friendUID,
                                MessageExt
                                        .createChatMsgEntity_OUTGO_GIFT$FOR$SEND(
                                                giftIdent, fingerPring),type);

                // The extra observer runs only after the outgoing gift bubble has been added to
                // the chat data.
                if (sucessObsExtra != null)
                    sucessObsExtra.update(null, null);
            }
        };

        // 发送消息动作
        sendMessageAsync(activity,3, friendUID,giftIdent, fingerPring,callback,type);
    }

    /**
     * 发出礼物消息（对方要送我礼物）
     *
     * @param giftIdent
     *            礼物图片的本地标识
     * @param sucessObsExtra
     *            发送成功后通知扩展观察者
     */
    public static void sendGift$For$GetMessageAsync(final Activity activity,
                                                    final String friendUID,
                                                    final String giftIdent,
                                                    final Observer sucessObsExtra,final int type) {
        // 生成消息指纹码（此指纹码的目的是解决QoS机制中判断消息是否重复问题）
        final String fingerPring = Protocal.genFingerPrint();

        // Same flow as the send-gift method. The bubble comes from the GIFT$FOR$GET factory and
        // the wire type is 4, so the two gift directions differ only in those two values.
        Observer callback = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // 显示到界面上
                ChatDataHelper
                        .addChatMessageData_outgoing(
                                activity,
                                friendUID,
                                MessageExt
                                        .createChatMsgEntity_OUTGO_GIFT$FOR$GET(
                                                giftIdent, fingerPring),type);

                if (sucessObsExtra != null)
                    sucessObsExtra.update(null, null);
            }
        };

        // 发送消息动作
        sendMessageAsync(activity,4, friendUID,giftIdent, fingerPring,callback,type);
    }

    /**
     * 发出文件消息。
     *
     * @param fileMeta
     *            文件META，发送时转为json格式
     */
    public static void sendFileMessageAsync(final Activity activity,
                                            final String friendUID,
                                            final FileMeta fileMeta,
                                            final String fingerPring,
                                            final Observer sucessObsExtra,int type) {
        // No bubble here either. The FileMeta is serialized to JSON with Gson and sent as message
        // type 5, so the receiver gets the meta's fields, not the file contents.
        Observer callback = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (sucessObsExtra != null)
                    sucessObsExtra.update(null, null);
            }
        };

        // 发送消息动作
        sendMessageAsync(activity, 5, friendUID, new Gson().toJson(fileMeta), fingerPring,
                callback,type);
    }

    /**
     * 发出短视频消息。
     *
     * @param fileMeta
     *            文件META，发送时转为json格式
     */
    public static void sendShortVideoMessageAsync(final Activity activity,
                                                  final String friendUID,
                                                  final FileMeta fileMeta,
                                                  final String fingerPring,
                                                  final Observer sucessObsExtra,int type) {
        // Short video reuses FileMeta and the same Gson serialization as files, differing only in
        // wire type 6.
        Observer callback = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (sucessObsExtra != null)
                    sucessObsExtra.update(null, null);
            }
        };

        // 发送消息动作
        sendMessageAsync(activity,6, friendUID, new Gson().toJson(fileMeta), fingerPring,callback,type);
    }

    /**
     * 发出名片消息（包含自己的和发给对方的）。
     *
     * @param content
     *            消息内容。发送时转为json格式
     * @param sucessObsExtra
     *            发送成功后通知扩展观察者
     */
    public static void sendContactMessageAsync(final Activity activity,
                                               final String friendUID,
                                               final ContactMeta content,
                                               final Observer sucessObsExtra,final int type,
                                               final String fingerPring) {

        // Fingerprint-taking overload used for resends. The bubble is rebuilt from the ContactMeta
        // object itself, while the wire body is its Gson JSON, sent as type 7.
        Observer callback = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // 显示到界面上
                ChatDataHelper
                        .addChatMessageData_outgoing(
                                activity,
                                friendUID,
                                MessageExt
                                        .createChatMsgEntity_OUTGO_CONTACT(
                                                content, fingerPring),type);

                // Notified only after the contact bubble exists, so an observer that reloads the
                // list will see it.
                if (sucessObsExtra != null)
                    sucessObsExtra.update(null, null);
            }
        };

        // 发送消息动作
        sendMessageAsync(activity,7, friendUID, new Gson().toJson(content), fingerPring,callback,type);
    }

    /**
     * 发出名片消息（包含自己的和发给对方的）。
     *
     * @param content
     *            消息内容。发送时转为json格式
     * @param sucessObsExtra
     *            发送成功后通知扩展观察者
     */
    public static void sendContactMessageAsync(final Activity activity,
                                               final String friendUID,
                                               final ContactMeta content,
                                               final Observer sucessObsExtra,final int type) {
        // 生成消息指纹码（此指纹码的目的是解决QoS机制中判断消息是否重复问题）
        final String fingerPring = Protocal.genFingerPrint();

        // Generates a fresh fingerprint, then follows exactly the same path as the fingerprint
        // overload above.
        Observer callback = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // 显示到界面上
                ChatDataHelper
                        .addChatMessageData_outgoing(
                                activity,
                                friendUID,
                                MessageExt
                                        .createChatMsgEntity_OUTGO_CONTACT(
                                                content, fingerPring),type);

                if (sucessObsExtra != null)
                    sucessObsExtra.update(null, null);
            }
        };

        // 发送消息动作
        sendMessageAsync(activity,7, friendUID, new Gson().toJson(content), fingerPring,callback,type);
    }

    /**
     * 发出位置消息（包含自己的和发给对方的）。
     *
     * @param content
     *            消息内容。发送时转为json格式
     * @param sucessObsExtra
     *            发送成功后通知扩展观察者
     * @param fingerPring
     *            发送指纹，一般用于重发
     */
    public static void sendLocationMessageAsync(final Activity activity,
                                                final String friendUID,
                                                final LocationMeta content,
                                                final Observer sucessObsExtra,final int type,
                                                final String fingerPring) {
        // Location mirrors the contact sender: the bubble holds the LocationMeta, the packet
        // carries its JSON as wire type 8, and the fingerprint is the one passed in.
        Observer callback = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // 显示到界面上
                ChatDataHelper
                        .addChatMessageData_outgoing(
                                activity,
                                friendUID,
                                MessageExt
                                        .createChatMsgEntity_OUTGO_LOCATION(
                                                content, fingerPring),type);

                // The extra observer fires after the location bubble is stored, with null
                // arguments.
                if (sucessObsExtra != null)
                    sucessObsExtra.update(null, null);
            }
        };

        // 发送消息动作
        sendMessageAsync(activity,8, friendUID, new Gson().toJson(content), fingerPring,callback,type);
    }

    /**
     * 发出位置消息（包含自己的和发给对方的）。
     *
     * @param content
     *            消息内容。发送时转为json格式
     * @param sucessObsExtra
     *            发送成功后通知扩展观察者
     */
    public static void sendLocationMessageAsync(final Activity activity,
                                                final String friendUID,
                                                final LocationMeta content,
                                                final Observer sucessObsExtra,final int type) {
        // 生成消息指纹码（此指纹码的目的是解决QoS机制中判断消息是否重复问题）
        final String fingerPring = Protocal.genFingerPrint();

        // Fresh-fingerprint overload of the location sender; apart from where the fingerprint
        // comes from, behaviour is the same.
        Observer callback = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // 显示到界面上
                ChatDataHelper
                        .addChatMessageData_outgoing(
                                activity,
                                friendUID,
                                MessageExt
                                        .createChatMsgEntity_OUTGO_LOCATION(
                                                content, fingerPring),type);

                if (sucessObsExtra != null)
                    sucessObsExtra.update(null, null);
            }
        };

        // 发送消息动作
        sendMessageAsync(activity,8, friendUID, new Gson().toJson(content), fingerPring,callback,type);
    }

    // --------------------------------------------------------------------------

    private static void sendMessageAsync(final Activity activity,
                                         int messageType,
                                         String friendUID,
                                         String message,
                                         final String theFingerPrint,
                                         final Observer observer,
                                         final int type) {
        // A null or empty body ends the method silently. Nothing is emitted, the caller's observer
        // is not called, and the pending reply target stays in place for the next send.
        if (message != null && message.length() > 0) {

            // Local alias of the fingerprint that the ack listener captures. It is the key for
            // every ghost-map, list and database lookup in that callback.
            final String fingerPring = theFingerPrint;
            // Holds the image dimensions. It is serialized into the packet's extras only on the
            // message-type-1 path.
            JSONObject imageSize = new JSONObject();
            // Reply metadata, filled only when a reply target is pending on the chat screen.
            JSONObject replyMsg = new JSONObject();
            // 将表情值替换为表情名后再发送
            String content = message;
            // Every known emoji value in the text is swapped for its name before sending. If some
            // Emojicon has value V and name N, "hi V V" becomes "hi N N", because String.replace
            // replaces all occurrences. The contains test only avoids a needless replace.
            for (Emojicon emojicon : DisplayRules.getAllByType()) {
                if (content.contains(emojicon.getValue())) {
                    content = content.replace(emojicon.getValue(), emojicon.getName());
                }
            }
            // 创建IO消息对象
            MsgIO notification = new MsgIO();
            // The sender id is read from the live local user info at send time, through the
            // application's IM client manager.
            notification.setFrom(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
            notification.setTo(friendUID);
            notification.setFinger(fingerPring);
            notification.setMsgType(messageType);
            // Recorded before the send because the ack callback runs later. By then messageReply
            // has already been cleared at the end of this method, so this flag is the only record
            // that the packet carried a reply.
            final boolean replyAttached = FriendChattingActivity.messageReply != null;
            try {
                // The reply target is static state on FriendChattingActivity. It is cleared once
                // this message's local copy has taken it, so the next message goes without it.
                if (FriendChattingActivity.messageReply != null) {
                    // The display name defaults to the quoted message's stored sender name. It is
                    // replaced with the local nickname when the quoted message's sender id equals
                    // the local user's id.
                    String senderDisplayName = FriendChattingActivity.messageReply.getSenderDisplayName();
                    RosterElementEntity1 bean = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
                    if (FriendChattingActivity.messageReply.getSenderId().equals(bean.getId())) {
                        senderDisplayName = bean.getUserNickname();
                    }
                    // A quoted image message keeps its JSON body as text. When that JSON has a
                    // non-empty remarks value, the msgType of the shared messageReply object
                    // itself is set to 3 before it is copied into replyMsg below.
                    if (FriendChattingActivity.messageReply.getText() != null && FriendChattingActivity.messageReply.getText().contains("imageName")) {
                        JSONObject js = JSONObject.parseObject(FriendChattingActivity.messageReply.getText());
                        if (js.containsKey("remarks")) {
                            if (js.get("remarks").toString() != null) {
                                String remarks = js.get("remarks").toString();
                                if (!remarks.equals("") && !remarks.isEmpty()) {
                                    FriendChattingActivity.messageReply.setMsgType(3);
                                }
                            }
                        }
                    }
                    // The quoted text gets the same emoji value-to-name replacement as the
                    // outgoing content, so both parts of the packet use the same form.
                    String replyMsgText = FriendChattingActivity.messageReply.getText();
                    for (Emojicon emojicon : DisplayRules.getAllByType()) {
                        if (replyMsgText.contains(emojicon.getValue())) {
                            replyMsgText = replyMsgText.replace(emojicon.getValue(), emojicon.getName());
                        }
                    }
                    // replyMsg is carried as a JSON string in the packet's replyContent field. Its
                    // type is always 1, and finger links it to the quoted message's fingerprint.
                    replyMsg.put("type", 1);
                    replyMsg.put("finger", FriendChattingActivity.messageReply.getFingerPrintOfProtocal());
                    replyMsg.put("senderDisplayName", senderDisplayName);
                    replyMsg.put("senderId", FriendChattingActivity.messageReply.getSenderId());
                    replyMsg.put("messageContent", replyMsgText);
                    replyMsg.put("msgType", FriendChattingActivity.messageReply.getMsgType());
                    notification.setReplyContent(replyMsg.toString());
                }
            } catch (Exception e) {
                // A failure while building the reply is only logged. The message is still sent,
                // possibly without replyContent.
                Log.e(TAG, e.getMessage());
            }
            // Only message type 1, the type sendImageMessageAsync uses, gets size extras. The
            // content is either JSON carrying imageName or a bare file name, and both are resolved
            // inside the send-picture directory.
            if (messageType == 1 && content != null) {
                if (content.contains("imageName")) {
                    int width, height;

                    // fastjson parses the body, and the imageName entry is appended to the
                    // directory path, which already ends with a slash.
                    JSONObject messageJson = JSONObject.parseObject(content);
                    String imageName = messageJson.get("imageName").toString();

                    File mfile = new File(SendImageHelper.getSendPicSavedDirHasSlash(activity) + imageName);
                    if (mfile.exists()) {
                        try {
                            // The bitmap is decoded with a sample size computed for a 648 by 864
                            // target. The recorded width and height are those of the decoded,
                            // possibly downsampled, bitmap rather than necessarily the file's full
                            // size.
                            Bitmap bitmap = BitmapHelper.loadLocalBitmap(mfile.getAbsolutePath(),
                                    BitmapHelper.computeSampleSize2(mfile.getAbsolutePath(), 648, 864));
                            width = bitmap.getWidth();
                            height = bitmap.getHeight();
                            imageSize.put("messageContentHeight", height);
                            imageSize.put("messageContentWidth", width);
                            Log.e(TAG, width + "*@*@" + height);
                        } catch (Exception e) {
                            // If decoding throws, imageSize stays empty and the extras sent are
                            // just {}.
                            Log.e(TAG, e.getMessage());
                        }
                    } else {
                        // When the file is missing, a fixed fallback size is stored, as strings
                        // rather than the integers written on the decoded path.
                        imageSize.put("messageContentHeight", "456");
                        imageSize.put("messageContentWidth", "322");
                    }
                    // Extras are set before the remarks check, so the size travels whether or not
                    // the packet becomes type 3.
                    notification.setExtras(imageSize.toString());
                    // A non-empty remarks value switches the outgoing packet from type 1 to type
                    // 3, so the emitted type can differ from the messageType passed in.
                    if (messageJson.containsKey("remarks")) {
                        if (messageJson.get("remarks").toString() != null) {
                            String remarks = messageJson.get("remarks").toString();
                            if (!remarks.equals("") && !remarks.isEmpty()) {
                                notification.setMsgType(3);
                            }
                        }
                    }

                } else {
                    int width, height;
                    // Bare-name form: the whole content string is the file name. Remarks are not
                    // checked on this path, so the packet type stays 1.
                    File mfile = new File(SendImageHelper.getSendPicSavedDirHasSlash(activity) + content);
                    if (mfile.exists()) {
                        try {
                            Bitmap bitmap = BitmapHelper.loadLocalBitmap(mfile.getAbsolutePath(),
                                    BitmapHelper.computeSampleSize2(mfile.getAbsolutePath(), 648, 864));
                            width = bitmap.getWidth();
                            height = bitmap.getHeight();
                            imageSize.put("messageContentHeight", height);
                            imageSize.put("messageContentWidth", width);
                            Log.e(TAG, width + "*@*@" + height);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    } else {
                        imageSize.put("messageContentHeight", "456");
                        imageSize.put("messageContentWidth", "322");
                    }
                    notification.setExtras(imageSize.toString());
                }
            }
            // The emoji-replaced content, not the original message, goes on the wire. The receiver
            // therefore sees emoji names rather than values.
            notification.setContent(content);
            try {
                Gson gson = new Gson();
                String json = gson.toJson(notification);
                // The MsgIO is serialized with Gson and reparsed into an org.json JSONObject, the
                // object type passed to the socket emit.
                org.json.JSONObject messageData = new org.json.JSONObject(json);

                // Type 0 sends on the normal message event and any other value on the secret
                // message event. The same type later picks the history store and the alarm key.
                String event ;
                if(type == 0)
                    event = MyApplication.getInstances().getSocketIoManger().messageEvent;
                else
                    event = MyApplication.getInstances().getSocketIoManger().secretMessageEvent;
                // The ack listener is given 2 * 60 * 1000 = 120000 ms. Its call(...) handles each
                // outcome below, first moving onto the UI thread because it touches views and
                // observers.
                MyApplication.getInstances().getSocket().emit(event,
                        messageData, new AckWithTimeOut(2 * 60 * 1000) {
                            @Override
                            public void call(Object... args) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // bean becomes the ghost copy matching this fingerprint,
                                        // or stays null; the persistence step after the branches
                                        // reads from it.
                                        Message bean = null;
                                        // The reply bar is hidden on every ack outcome, success or
                                        // not, unless a new reply was chosen since.
                                        if (replyAttached && FriendChattingActivity.messageReply == null) {
                                            if (FriendChattingActivity.box != null && FriendChattingActivity.box.getLl_reply() != null)
                                                FriendChattingActivity.box.getLl_reply().setVisibility(View.GONE);
                                            FriendChattingActivity.messageReply = null;
                                        }
                                        // The outcome is read from the last ack argument as a
                                        // string. "No Ack", "0", "2", "1" or "3", and "21" each
                                        // have a branch; any other last value changes no status,
                                        // and an empty or null argument list counts as a failure.
                                        if (args != null && args.length > 0) {
                                            if (args[args.length - 1].toString().equalsIgnoreCase("No Ack")) {
                                                Log.d("ACK_SOCKET", "AckWithTimeOut : " + args[args.length - 1].toString());
                                                // On "No Ack" the ghost copy gets send status 2 and
                                                // message id "0", then all message observers are
                                                // notified so the bubble redraws.
                                                bean = MyApplication.getInstance(activity).getIMClientManager().getMessagesProvider().getAllFriendsMessagesGhostForNoReceived().get(fingerPring);
                                                if (bean != null) {
                                                    bean.setSendStatus(2);
                                                    bean.setMessageId("0");
                                                    MyApplication.getInstance(activity).getIMClientManager().getMessagesProvider().notifyAllObserver();
                                                    Log.d("ACK_SOCKET", "AckWithTimeOut : " + args[args.length - 1].toString());
                                                }
                                            } else if (args[args.length - 1].toString().equalsIgnoreCase("0")) {
                                                // On "0" the ack is read as carrying the server
                                                // message id in args[0] and its time in args[1].
                                                bean = MyApplication.getInstance(activity).getIMClientManager().getMessagesProvider().getAllFriendsMessagesGhostForNoReceived().get(fingerPring);
                                                // Every message in this friend's list for this type
                                                // with a matching fingerprint gets send status 1 and
                                                // a sysdate entry in its extra JSON. An existing
                                                // extra is parsed and kept, otherwise a new object
                                                // is made: extra {"a":1} with args[1] "1234" gains
                                                // "sysdate":"1234".
                                                for (Message mmsg : MyApplication.getInstance(activity).getIMClientManager().getMessagesProvider().getMessages(activity, friendUID, type).getDataList()) {
                                                    if (mmsg.getFingerPrintOfProtocal() != null && mmsg.getFingerPrintOfProtocal().equals(fingerPring)) {
                                                        mmsg.setSendStatus(1);
                                                        if (mmsg.getExtra() != null && !mmsg.getExtra().isEmpty() && mmsg.getExtra().length() > 0) {
                                                            JSONObject jsondata = JSONObject.parseObject(mmsg.getExtra());
                                                            jsondata.put("sysdate", args[1]);
                                                            mmsg.setExtra(jsondata.toJSONString());
                                                        } else {
                                                            JSONObject jsondata = new JSONObject();
                                                            jsondata.put("sysdate", args[1]);
                                                            mmsg.setExtra(jsondata.toJSONString());
                                                        }
                                                    }
                                                }
                                                if (bean != null) {
                                                    bean.setSendStatus(1);
                                                    // The ghost copy takes args[0] as both its message
                                                    // id and its seq id. Its sysdate comes from args[1]
                                                    // through Long.valueOf, so args[1] has to be digits.
                                                    bean.setMessageId(String.valueOf(args[0]));
                                                    bean.setSeqId(args[0].toString());
                                                    bean.setSysdate(Long.valueOf(String.valueOf(args[1])));
                                                    // The ghost's extra gets both sysdate and msgid,
                                                    // whereas the list copies above get only sysdate.
                                                    if (bean.getExtra() != null && !bean.getExtra().isEmpty() && bean.getExtra().length() > 0) {
                                                        JSONObject jsondata = JSONObject.parseObject(bean.getExtra());
                                                        jsondata.put("sysdate", args[1]);
                                                        jsondata.put("msgid", args[0]);
                                                        bean.setExtra(jsondata.toJSONString());
                                                    } else {
                                                        JSONObject jsondata = new JSONObject();
                                                        jsondata.put("sysdate", args[1]);
                                                        jsondata.put("msgid", args[0]);
                                                        bean.setExtra(jsondata.toJSONString());

                                                    }
                                                    // Alarm refresh. For type 1 the alarm key is
                                                    // friendUID with the type appended, so friend "u42"
                                                    // gives key "u421"; other types use the bare
                                                    // friendUID.
                                                    if (type == 1) {
                                                        AlarmDto alarmDto =MyApplication.getInstances().getIMClientManager().getAlarmsProvider().getAlarmDto(4,friendUID+type);
                                                        // An existing alarm is added again with its own
                                                        // title, url, content and sender; only the time and
                                                        // fingerprint come from this ack.
                                                        if(alarmDto!=null){
                                                            MyApplication.getInstances().getIMClientManager().getAlarmsProvider()
                                                                    .addChatMessageAlarm(activity, friendUID,
                                                                            alarmDto.getTitle(), alarmDto.
                                                                                    getUrl(),
                                                                            alarmDto.getAlarmContent(),
                                                                            0,alarmDto.getSendUserId(),
                                                                            Long.valueOf(String.valueOf(args[1])),type,notification.getFinger(),"");
                                                        }else{
                                                            // With no existing alarm, type 1 builds one from the
                                                            // first FriendInfoDB row whose useridfriendid equals
                                                            // the local id followed by friendUID. The content is
                                                            // the original message before emoji replacement, and
                                                            // no alarm is added when no row matches.
                                                            List<FriendInfoDB> find_id = LitePal.where("useridfriendid = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + friendUID).find(FriendInfoDB.class);
                                                            if (find_id != null && find_id.size() > 0) {
                                                                FriendInfoDB friendsBean = find_id.get(0);
                                                                MyApplication.getInstances().getIMClientManager().getAlarmsProvider()
                                                                        .addChatMessageAlarm(activity, friendUID, friendsBean.getUserNickname(), friendsBean.getUserFaceUrl(), message, 0,
                                                                                MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getUserId(), Long.valueOf(String.valueOf(args[1])),type,notification.getFinger(),"");
                                                            }
                                                        }
                                                    } else{
                                                        // For other types a missing alarm means none is
                                                        // added.
                                                        AlarmDto alarmDto =MyApplication.getInstances().getIMClientManager().getAlarmsProvider().getAlarmDto(4,friendUID);
                                                        if(alarmDto!=null){
                                                            // Lottei messages (messageType 9) are filed with 9
                                                            // as the alarm type instead of type.
                                                            if (messageType == 9) {
                                                                MyApplication.getInstances().getIMClientManager().getAlarmsProvider()
                                                                        .addChatMessageAlarm(activity, friendUID,
                                                                                alarmDto.getTitle(),alarmDto.getUrl(),
                                                                                alarmDto.getAlarmContent(),
                                                                                0, alarmDto.getSendUserId(),
                                                                                Long.valueOf(String.valueOf(args[1])), 9,notification.getFinger(),"");
                                                            }else{
                                                                MyApplication.getInstances().getIMClientManager().getAlarmsProvider()
                                                                        .addChatMessageAlarm(activity, friendUID,
                                                                                alarmDto.getTitle(),alarmDto.getUrl(),
                                                                                alarmDto.getAlarmContent(),
                                                                                0, alarmDto.getSendUserId(),
                                                                                Long.valueOf(String.valueOf(args[1])),type,notification.getFinger(),"");
                                                            }
                                                        }
                                                    }
                                                }
                                                cancelTimer(); // 取消超时timer的执行

                                                // 在自己的message队列中找到此消息指纹对应的包，从而判断它属于哪种类型，
                                                // 接着通知到不同的持久化消息队列中（即不同聊天界面中）去，使之认定此应答包已成功送达

                                                // 算法：先试着当成是情侣间的消息指纹来处理
                                                boolean findTarget = MessageQoSHelper.processMessagesBeReceived_forLoverChat(
                                                        activity, fingerPring);
                                                // 上一句无法处理（即队列中找不到对应的发出包）则也许是群聊消息，则执行群聊消息指纹的判断
                                                if (!findTarget) {
                                                    // Reached only when the lover-chat queue held no
                                                    // entry for this fingerprint. The group queue is the
                                                    // second and last place tried, and a fingerprint
                                                    // found in neither is only logged.
                                                    boolean rst2 = MessageQoSHelper
                                                            .processMessagesBeReceived_forGroupChat(
                                                                    activity, fingerPring);
                                                    findTarget = rst2;
                                                }
                                                // 两个都没有找到，只能说，此应答包对应的原始消息包的确不存在于当前QoS队列中
                                                if (!findTarget) {
                                                    Log.d(TAG,
                                                            "【QoS】指纹是"
                                                                    + fingerPring
                                                                    + "的应答包没有找到匹配目标，意味着目前应用层不用理会此类应答包，忽略之...");
                                                }

                                                // The chat screen's data observer, when one is
                                                // registered, is told to refresh after the
                                                // acknowledged state has been recorded.
                                                if (FriendChattingActivity.chattingDatasObserver != null)
                                                    FriendChattingActivity.chattingDatasObserver.update(null, null);
                                            } else if (args[args.length - 1].toString().equalsIgnoreCase("2")) {
                                                cancelTimer(); // 取消超时timer的执行
                                                // On "2" a local notice is added to the
                                                // conversation, made of the friend's nickname
                                                // followed by the friend_no string. The nickname is
                                                // empty when the friend is unknown, and the ghost
                                                // copy is marked failed as in the No Ack case.
                                                FriendInfo friendInfo = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(friendUID);
                                                String s = "";
                                                if (friendInfo != null && friendInfo.getUserNickname() != null) {
                                                    s = friendInfo.getUserNickname();
                                                }

                                                ChatDataHelper.addChatMessageData_nofriend(activity, friendUID, s + activity.getString(R.string.friend_no),
                                                        0, true, true, 90, null, 1,type);
                                                String finger = notification.getFinger();
                                                // The ghost lookup here uses
                                                // notification.getFinger(), which holds the same
                                                // fingerprint string as fingerPring.
                                                bean = MyApplication.getInstance(activity).getIMClientManager().getMessagesProvider().getAllFriendsMessagesGhostForNoReceived().get(finger);
                                                if (bean != null) {
                                                    bean.setSendStatus(2);
                                                    bean.setMessageId("0");
                                                    MyApplication.getInstance(activity).getIMClientManager().getMessagesProvider().notifyAllObserver();
                                                }
                                            } else if (args[args.length - 1].toString().equalsIgnoreCase("1")
                                                    || args[args.length - 1].toString().equalsIgnoreCase("3")) {
                                                // Codes "1" and "3" both mark the ghost copy failed
                                                // with id "0".
                                                cancelTimer(); // 取消超时timer的执行
                                                String finger = notification.getFinger();
                                                bean = MyApplication.getInstance(activity).getIMClientManager().getMessagesProvider().getAllFriendsMessagesGhostForNoReceived().get(finger);
                                                if (bean != null) {
                                                    bean.setSendStatus(2);
                                                    bean.setMessageId("0");
                                                    MyApplication.getInstance(activity).getIMClientManager().getMessagesProvider().notifyAllObserver();
                                                }
                                                // Only "3" also shows the secretcontent5 toast.
                                                if (args[args.length - 1].toString().equalsIgnoreCase("3")) {
                                                    Toast.makeText(activity, activity.getString(R.string.secretcontent5), Toast.LENGTH_SHORT).show();
                                                }
                                            } else if (args[args.length - 1].toString().equalsIgnoreCase("21")) {
                                                // On "21" a fixed notice text is added to the
                                                // conversation, and the ghost copy gets the same
                                                // failed status as with code 2.
                                                cancelTimer(); // 取消超时timer的执行

                                                ChatDataHelper.addChatMessageData_nofriend(activity, friendUID, "消息已发出,但被对方拒收了。",
                                                        0, true, true, 90, null, 1,type);
                                                String finger = notification.getFinger();
                                                bean = MyApplication.getInstance(activity).getIMClientManager().getMessagesProvider().getAllFriendsMessagesGhostForNoReceived().get(finger);
                                                if (bean != null) {
                                                    bean.setSendStatus(2);
                                                    bean.setMessageId("0");
                                                    MyApplication.getInstance(activity).getIMClientManager().getMessagesProvider().notifyAllObserver();
                                                }
                                            }
                                        } else {
                                            // With no ack arguments at all the send is treated as
                                            // failed: status 2, id "0", and observers notified.
                                            cancelTimer(); // 取消超时timer的执行
                                            bean = MyApplication.getInstance(activity).getIMClientManager().getMessagesProvider().getAllFriendsMessagesGhostForNoReceived().get(fingerPring);
                                            if (bean != null) {
                                                bean.setSendStatus(2);
                                                bean.setMessageId("0");
                                                MyApplication.getInstance(activity).getIMClientManager().getMessagesProvider().notifyAllObserver();
                                                Log.d("ACK_SOCKET", "AckWithTimeOut : empty ack");
                                            }
                                        }

                                        // After every outcome the result is persisted: type 0 rows
                                        // live in ChatHistoryTable, other types in LitePal
                                        // MessageDB rows.
                                        if (type == 0) {
                                            ChatHistoryTable table = null;
                                            try {
                                                table = ChatHistoryTable.getInstance(activity);
                                                table.open();
                                                // The stored time prefers the server sysdate set by
                                                // a "0" ack and falls back to the local creation
                                                // date when sysdate is 0 or negative.
                                                long date = bean.getSysdate() > 0 ? bean.getSysdate() : bean.getDate();
                                                table.updatewithdrawHistory(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(),
                                                        friendUID, bean.getSenderId(),
                                                        bean.getSenderDisplayName(), date,
                                                        bean.getSendStatus(), bean.getText(), bean.getMsgType() + "", bean.getFingerPrintOfProtocal(), bean.getExtra(), bean.getSeqId());
                                            } catch (Exception e) {
                                                // Any failure while writing the history row is
                                                // logged as a warning rather than thrown out of the
                                                // UI runnable.
                                                Log.w(TAG, e);
                                            } finally {
                                                // The table is closed in finally whenever it was
                                                // obtained, and an error on close is ignored.
                                                if (table != null) {
                                                    try {
                                                        table.close();
                                                    } catch (Exception e) {
                                                        // 关闭失败时忽略
                                                    }
                                                }
                                            }
                                        } else {
                                            // MessageDB fingerprints are stored with the local
                                            // user id and "##" in front, so local id "7" and
                                            // fingerprint "f1" give "7##f1". Only the first
                                            // matching row is updated.
                                            List<MessageDB> find_id = LitePal.where("fingerPrintOfProtocal = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + "##" + fingerPring).find(MessageDB.class);
                                            if (find_id != null && find_id.size() > 0) {
                                                MessageDB messageDB = find_id.get(0);
                                                // Without a ghost copy the row is left as it is.
                                                // Otherwise nullable fields are copied only when
                                                // present, while send status, secondary status and
                                                // msgType are always overwritten.
                                                if (bean != null) {
                                                    if (bean.getMessageId() != null)
                                                        messageDB.setMessageId(bean.getMessageId());
                                                    if (bean.getSenderId() != null)
                                                        messageDB.setSenderId(bean.getSenderId());
                                                    if (bean.getExtra() != null)
                                                        messageDB.setExtra(bean.getExtra());
                                                    // The fingerprint is written back in the same
                                                    // prefixed form, so the query key used above still
                                                    // finds this row.
                                                    if (bean.getFingerPrintOfProtocal() != null)
                                                        messageDB.setFingerPrintOfProtocal(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + "##" + bean.getFingerPrintOfProtocal());
                                                    messageDB.setSendStatus(bean.getSendStatus());
                                                    if (bean.getText() != null)
                                                        messageDB.setText(bean.getText());
                                                    messageDB.setMsgType(bean.getMsgType());
                                                    messageDB.setSendStatus(bean.getSendStatus());
                                                    messageDB.setSendStatusSecondary(bean.getSendStatusSecondary());
                                                    if (bean.getSenderDisplayName() != null)
                                                        messageDB.setSenderDisplayName(bean.getSenderDisplayName());
                                                    // update(id) writes the changed fields back to the
                                                    // row with that primary key.
                                                    messageDB.update(messageDB.getId());
                                                }
                                            }
                                        }
                                    }
                                });

                            }
                        });
            } catch (Exception e) {
                // A failure while serializing or emitting is only logged. Execution continues, so
                // the observer still runs and the reply target is still cleared.
                Log.e(TAG,e.getMessage());
            }
            // The caller's callback runs here, synchronously, right after the emit call and before
            // any ack arrives. This is the point where text, gift, contact and location bubbles
            // are added.
            if (observer != null)
                observer.update(null, null);
            // Clearing the shared reply target after every non-empty send makes a reply apply to
            // exactly one message. The ack callback checks it against replyAttached to decide
            // whether to hide the reply bar.
            FriendChattingActivity.messageReply = null;
        }
    }

    /**
     * 发出聊天消息（表情值会先替换为表情名）。
     *
     * @param context
     *            上下文对象
     * @param toId
     *            本条消息的接收者的Id
     * @param msgBody
     *            消息体
     * @param fingerPrint
     *            消息指纹
     */
    public static int sendChatMessage(Context context, String toId,
                                      MsgBody4Friend msgBody, String fingerPrint) {

        // Emoji values in the body's m text are replaced by names, with the same rule as
        // sendMessageAsync.
        String message = msgBody.getM();
        for (Emojicon emojicon : DisplayRules.getAllByType()) {
            if (message.contains(emojicon.getValue())) {
                message = message.replace(emojicon.getValue(), emojicon.getName());
            }
        }
        // The rewritten text is stored back into msgBody, so the caller's object is changed as
        // well.
        msgBody.setM(message);
        // The body goes as Gson JSON through SendDataHelper with QoS on, the caller's fingerprint
        // and type 3. The returned int is SendDataHelper's own result.
        return SendDataHelper.sendMessageImpl(context, toId,new Gson().toJson(msgBody),
                true, fingerPrint,
                3);
    }

    /**
     * a向server发送加好友请求。
     */
    public static int sendAddFriendRequestToServerMessage(Context context,
                                                          CMDBody4AddFriendRequest cmd) {
        // Friend requests are addressed to the fixed id "0" with QoS on and type 5, using the
        // sendMessageImpl overload that takes no fingerprint.
        return SendDataHelper.sendMessageImpl(context, "0",new Gson().toJson(cmd), true,
                5);
    }

    /**
     * a向server发送加好友请求。
     *
     * @param friendUid
     *            要加的好友的uid
     * @param desc
     *            请求说明
     */
    public static int sendAddFriendRequestToServerMessage(Context context,
                                                          String friendUid, String desc) {
        // Convenience overload: it fills the command with the local user's userId (not getId), the
        // target uid and the description, then delegates to the command overload above.
        CMDBody4AddFriendRequest cmd = new CMDBody4AddFriendRequest();
        cmd.setLocalUserUid(MyApplication.getInstance(context)
                .getIMClientManager().getLocalUserInfo().getUserId());
        cmd.setFriendUserUid(friendUid);
        cmd.setDesc(desc);

        return sendAddFriendRequestToServerMessage(context, cmd);
    }

    /**
     * b通知server：接受好友请求。
     */
    public static int sendProcessAdd$Friend$Req_B$To$Server_AGREEMessage(
            Context context, CMDBody4ProcessFriendRequest cmd) {
        // Agree and reject share the same command body and target "0"; only the wire type differs,
        // 8 here and 9 for reject.
        return SendDataHelper.sendMessageImpl(context, "0",new Gson().toJson(cmd), true,
                8);
    }

    /**
     * b通知server：拒绝好友请求。
     */
    public static int sendProcessAdd$Friend$Req_B$To$Server_REJECTMessage(
            Context context, CMDBody4ProcessFriendRequest cmd) {
        // Reject uses type 9 and is otherwise identical to the agree sender.
        return SendDataHelper.sendMessageImpl(context, "0",new Gson().toJson(cmd), true,
                9);
    }

    /**
     * 通知对方：视频/音聊天结束。
     */
    public static int sendVideoAndVoice$EndChatting_from$a(Context context,
                                                           String toId, String actionCmd) {
        // Each call-signalling sender passes actionCmd unchanged to the peer with QoS on. They
        // differ only in target and type, 14 through 20, and none of them alters the command text.
        return SendDataHelper
                .sendMessageImpl(
                        context,
                        toId,
                        actionCmd,
                        true,
                        14);
    }

    /**
     * 通知对方：视频聊天切换到纯语音聊天。
     */
    public static int sendVideoAndVoice$SwitchToVoiceOnly_from$a(
            Context context, String toId, String actionCmd) {
        // Switch to voice only is sent as type 15.
        return SendDataHelper.sendMessageImpl(context, toId, actionCmd,
                true, 15);
    }

    /**
     * 通知对方：纯语音聊天切换到视频聊天。
     */
    public static int sendVideoAndVoice$SwitchToVoiceAndVideo_from$a(
            Context context, String toId, String actionCmd) {
        // Switch back to voice and video is sent as type 16.
        return SendDataHelper.sendMessageImpl(context, toId, actionCmd,
                true, 16);
    }

    /**
     * a通知b：发起视频/音聊天请求。
     */
    public static int sendVideoAndVoiceRequest$Requestting_from$a(
            Context context, String aUidToId, String actionCmd) {
        // The call request goes to aUidToId as type 17.
        return SendDataHelper
                .sendMessageImpl(
                        context,
                        aUidToId,
                        actionCmd,
                        true,
                        17);
    }

    /**
     * a通知b：已取消发出的视频/音聊天请求。
     */
    public static int sendVideoAndVoiceRequest$Abort_from$a(Context context,
                                                            String aUidToId, String actionCmd) {
        // Cancelling a sent request uses type 18 with the same target parameter.
        return SendDataHelper.sendMessageImpl(context, aUidToId, actionCmd,
                true, 18);
    }

    /**
     * b通知a：视频/音聊天请求已被接受。
     *
     * @param bUidToId
     *            通讯目标
     * @param actionCmd
     *            消息内容
     */
    public static int sendVideoAndVoiceRequest$Accept_to$a(Context context,
                                                           String bUidToId, String actionCmd) {
        // Acceptance is sent back to bUidToId as type 19.
        return SendDataHelper
                .sendMessageImpl(
                        context,
                        bUidToId,
                        actionCmd,
                        true,
                        19);
    }

    /**
     * b通知a：视频/音聊天请求已被拒绝。
     *
     * @param bUidToId
     *            通讯目标
     * @param actionCmd
     *            消息内容
     */
    public static int sendVideoAndVoiceRequest$Reject_to$a(Context context,
                                                           String bUidToId, String actionCmd) {
        // Rejection is sent back as type 20; as with the others, the int result comes straight
        // from sendMessageImpl.
        return SendDataHelper
                .sendMessageImpl(
                        context,
                        bUidToId,
                        actionCmd,
                        true,
                        20);
    }

}
