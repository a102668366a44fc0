/*
 * Resends an outgoing group message by reading its type and payload and handing them to the
 * matching sender. reSend is the only public entry point: it checks the message, switches on
 * getMsgType() and calls one private helper per type. Each helper forwards the group id, the
 * payload and the message's own getFingerPrintOfProtocal() value to GMessageHelper or one of the
 * send processors, so the new send carries the same fingerprint as the shown message.
 */
package com.renvovan.rainbowchat.logic.chat_group.utils;

import android.app.Activity;
import android.content.Context;

import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.PreviewAndSendActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.SendShortVideoProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceProcessor;

import java.util.List;

/**
 * 群聊消息重发的助手类。
 * */
public class GReSendHelper
{

    public static void reSend(Activity context, Message chatMessage
            , final String toGroupId, List<String> atUserIds)
    {
        // Null messages and incoming messages are rejected with a dialog instead of being resent.
        if(chatMessage != null && chatMessage.isOutgoing())
        {
            int chatMessageType = chatMessage.getMsgType();
            // Types 0 and 9 go out as text and keep their own type; 1 and 3 both treat the text
            // field as an image path; any other value shows a dialog naming the number.
            switch (chatMessageType)
            {
                // 文本 或 @文本
                case 0:
                case 9:
                    // atUserIds comes from the caller, not from the stored message, so a resend
                    // carries mentions only if the caller supplies them again.
                    reSendTextMessage(context, toGroupId, chatMessage.getText(), atUserIds, chatMessage.getMsgType(),chatMessage.getFingerPrintOfProtocal());
                    break;
                // 图片
                case 1:
                case 3:
                {
                    String url = chatMessage.getText();
                    reSendImageMessage(context, toGroupId, url,chatMessage.getFingerPrintOfProtocal());
                }
                break;
                // 语音
                case 2: {
                    String url = chatMessage.getText();
                    reSendVoiceMessage(context, toGroupId, url,chatMessage.getFingerPrintOfProtocal());
                }
                break;
                // 文件
                case 5: {
                    // Files and short videos take path and MD5 from the FileMeta text object; the
                    // cast throws ClassCastException if getTextObject() holds another type.
                    FileMeta fm = (FileMeta)chatMessage.getTextObject();
                    String url = fm.getFilePath();
                    reSendFileMessage(context, toGroupId, url, fm.getFileMd5(),chatMessage.getFingerPrintOfProtocal(),chatMessage);
                }
                break;
                // 短视频
                case 6: {
                    FileMeta fm = (FileMeta)chatMessage.getTextObject();
                    String url = fm.getFilePath();
                    reSendShortVideoMessage(context, toGroupId, url, fm.getFileMd5(),chatMessage.getFingerPrintOfProtocal());
                }
                break;
                // 名片
                case 7: {
                    // The contact card and the location below are resent as the stored objects
                    // themselves, not rebuilt from text.
                    ContactMeta cardObj = (ContactMeta)chatMessage.getTextObject();
                    reSendContactMessage(context, toGroupId, cardObj,chatMessage.getFingerPrintOfProtocal());
                }
                break;
                // 位置
                case 8: {
                    LocationMeta fm = (LocationMeta)chatMessage.getTextObject();
                    reSendLocationMessage(context, toGroupId, fm,chatMessage.getFingerPrintOfProtocal());
                }
                break;
                default:
                    // The unsupported-type text is fixed Chinese, unlike the title, which comes
                    // from a string resource.
                    WidgetUtils.showWithDialog(context, context.getResources().getString(R.string.general_prompt),
                            "暂时不支持重发类型为" + chatMessageType + "的消息！");
                    break;
            }
        }
        else
        {
            WidgetUtils.showWithDialog(context, context.getResources().getString(R.string.general_prompt),
                    "数据不完整，无法进行消息重发！");
        }
    }

    /**
     * 重发一条群聊文本消息。
     * */
    private static void reSendTextMessage(Activity context, final String toGroupId, String msgTxt
            , List<String> atUserIds, int type, String fingerPrint) {
        // The null fourth argument is passed in place of a value; the type argument lets an
        // at-text message keep type 9.
        GMessageHelper.sendPlainTextMessageAsync(context, toGroupId, msgTxt, null, atUserIds, type, fingerPrint);
    }
    /**
     * 重发一条群聊图片消息。
     * */
    private static void reSendImageMessage(Context context, final String toGroupId, String msgTxt,String fingerPrint) {
        // The image path is sent with the group chat type and the text "0" as the fifth argument.
        PreviewAndSendActivity.doSendLogic(context,
                Const.CHAT_TYPE_GROUP$CHAT,
                toGroupId,
                msgTxt,
                String.valueOf(0),fingerPrint);
    }
    /**
     * 重发一条群聊语音消息。
     * */
    private static void reSendVoiceMessage(Context context, final String toGroupId, String msgTxt,String fingerPrint) {
        SendVoiceProcessor.doSendLogic(context,
                toGroupId,
                Const.CHAT_TYPE_GROUP$CHAT,
                msgTxt,
                0,fingerPrint);
    }

    /**
     * 重发一条群聊文件消息。
     * */
    private static void reSendFileMessage(Context context, final String toGroupId, String msgTxt, String md5,String fingerPrint,Message message) {
        // Only the path, MD5 and fingerprint reach the file processor, together with the group
        // chat type and 0.
        SendFileProcessor.doSendLogic(context,toGroupId,null,
                Const.CHAT_TYPE_GROUP$CHAT, msgTxt, md5, 0,fingerPrint);
    }
    private static void reSendShortVideoMessage(Context context, final String toGroupId, String msgTxt, String md5, String fingerPrint) {
        // Same call shape as the file resend, plus a trailing null.
        SendShortVideoProcessor.doSendLogic(context,toGroupId,null,
                Const.CHAT_TYPE_GROUP$CHAT, msgTxt, md5, 0,fingerPrint,null);
    }

    private static void reSendContactMessage(Activity context, final String toGroupId, ContactMeta msgTxt,String fingerPrint){
        GMessageHelper.sendContactMessageAsync(context, toGroupId, msgTxt, null,fingerPrint);
    }
    private static void reSendLocationMessage(Activity context, final String toGroupId, LocationMeta msgTxt,String fingerPrint){
        GMessageHelper.sendLocationMessageAsync(context, toGroupId, msgTxt, null,fingerPrint);
    }

}
