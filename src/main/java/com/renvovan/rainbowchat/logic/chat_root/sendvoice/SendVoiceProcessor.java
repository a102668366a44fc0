/*
 * Takes a finished recording through checks, renaming and message creation. doSend calls
 * beforeSend, which requires the temporary file to exist and to last at least
 * MIN_DURATION_FOR_SEND whole seconds. beforeSend then calls renameUseMD5, which renames the file
 * to a duration_md5.amr name and reports that name through an Observer. Only when this succeeds
 * does doSendLogic run with that name as the message id. doSendLogic plays a send prompt and
 * passes an outgoing voice message to the friend, guest or group data helper chosen by usedFor,
 * creating a fingerprint when the caller gives none.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendvoice;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.epc.common.file.FileHelper;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;

/**
 * 即时录语音并发送的实现类.
 *
 */
public class SendVoiceProcessor
{
    private static final String TAG = "SendVoiceProcessor";

    private Context context = null;

    /**
     * 录制语音后临时文件的文件位置，注意：发送前会将它重新命名为：
     * 语音时长毫秒数_md5.amr形式。
     */
    private String tempVoicePath = null;
    /** 通信对方的uid：可能是好友id、聊天id */
    private String friendUid = null;
    /** 聊天类型：好友、临时聊天或群聊 */
    private String usedFor = "";
    /** 语言的时长：单位 毫秒 */
    private long duration = 0;

    /**
     * 发送语音逻辑前处理完成后的（无需后续逻辑处理的）保存到聊天列表中的文件名字。
     *
     * @see #beforeSend(Context, String, long, long, Observer)
     * @see SendVoiceDialog
     */
    private String processedFileName = null;

    /**
     * Passed on to doSendLogic, where only the friend-chat branch uses it.
     */
    private int type;

    public SendVoiceProcessor(Context context, String usedFor, String friendUid, String tempVoicePath, long duration, int type)
    {
        this.context = context;
        this.usedFor = usedFor;
        this.friendUid = friendUid;
        this.tempVoicePath = tempVoicePath;
        this.duration = duration;
        this.type = type;
    }

    /**
     * 开始发送过程的重要处理流程（包括处理发送前临可时文件重新命名逻辑）.
     */
    public void doSend()
    {
        // renameUseMD5 calls this observer before it returns true, so processedFileName is already
        // set when goon is checked.
        boolean goon = beforeSend(this.context, this.tempVoicePath, this.duration, SendVoiceHelper.MIN_DURATION_FOR_SEND, new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                processedFileName = (String)arg;
            }
        });
        if(goon)
        {
            doSendLogic(this.context, this.friendUid, this.usedFor, this.processedFileName, this.type);
        }
    }

    /**
     * Overload for callers that already have a fingerprint. A usedFor that matches none of the
     * three chat types adds no message, but the send prompt has already been played.
     */
    public static void doSendLogic(Context context, String friendUid, String usedFor, String messageId, int type, String fingerPrint)
    {
        // 发送提示
        PromtHelper.voiceSendPromt(context);

        // 发送本消息
        // 对好友发送
        if (Const.CHAT_TYPE_FREIDN$CHAT.equals(usedFor))
        {
            ChatDataHelper.addChatMessageData_outgoing(context, friendUid, MessageExt.createChatMsgEntity_OUTGO_VOICE(messageId, fingerPrint), type);
        }
        // 对访客客户端发送
        else if (Const.CHAT_TYPE_GUEST$CHAT.equals(usedFor))
        {
            TChatDataHelper.addChatMessageData_outgoing(context, friendUid, MessageExt.createChatMsgEntity_OUTGO_VOICE(messageId, fingerPrint));
        }
        // 对客户端群聊发送
        else if(Const.CHAT_TYPE_GROUP$CHAT.equals(usedFor)){
            GChatDataHelper.addChatMessageData_outgoing(context, friendUid, MessageExt.createChatMsgEntity_OUTGO_VOICE(messageId, fingerPrint));
        }
    }

    public static void doSendLogic(Context context, String friendUid, String usedFor, String messageId, int type)
    {
        // 发送提示
        PromtHelper.voiceSendPromt(context);

        // A fresh fingerprint is generated on each call of this overload.
        String fingerPrint = Protocal.genFingerPrint();
        // 发送本消息
        // 对好友发送
        if (Const.CHAT_TYPE_FREIDN$CHAT.equals(usedFor))
        {
            ChatDataHelper.addChatMessageData_outgoing(context, friendUid, MessageExt.createChatMsgEntity_OUTGO_VOICE(messageId, fingerPrint), type);
        }
        // 对访客客户端发送
        else if (Const.CHAT_TYPE_GUEST$CHAT.equals(usedFor))
        {
            TChatDataHelper.addChatMessageData_outgoing(context, friendUid, MessageExt.createChatMsgEntity_OUTGO_VOICE(messageId, fingerPrint));
        }
        // 对客户端群聊发送
        else if(Const.CHAT_TYPE_GROUP$CHAT.equals(usedFor)){
            GChatDataHelper.addChatMessageData_outgoing(context, friendUid, MessageExt.createChatMsgEntity_OUTGO_VOICE(messageId, fingerPrint));
        }
    }

    /**
     * 以语音时长和临时文件内容的MD5值重命名语音文件（形如：{@link SendVoiceHelper#constructVoiceFileName(long, String)}），
     * 重命名完成后通知观察者新文件名。
     *
     * @param from 临时语音文件
     * @param duration 录音时长（毫秒）
     * @param o 重命名完成后的通知观察者
     * @return true表示重命名完成，否则false
     */
    public static boolean renameUseMD5(File from , long duration , Observer o)
    {
        // Stays false; the success path returns true directly, so reaching the end of the method
        // gives false.
        boolean renameOk = false;
        File to = null;

        try
        {
            // 计算临时文件md5
            byte[] tempVoiceBytes = FileHelper.readFileWithBytes(from);
            // The whole file is read into memory to compute the hash, which is why
            // OutOfMemoryError is caught below.
            if(tempVoiceBytes == null)
                return false;// 只要语音数据无法读取，就不能继续

            // 以客户端标准方式计算md5
            String tempVoiceMD5 = getTempFileMD5(tempVoiceBytes);
            // 获得临时文件md5
            if(tempVoiceMD5 == null)
                return false;// md5计算失败就不能继续

            // 以《语音文件时长毫秒数》_md5.amr命名
            String newName = SendVoiceHelper.constructVoiceFileName(duration, tempVoiceMD5);

            try
            {
                // The renamed file stays in the temporary file's directory; for 2500 ms and hash h
                // its name is 2500_h.amr.
                to = new File(from.getParent()+"/"+newName);

                // 实现真正的文件重命名
                if(!from.renameTo(to))
                {
                    Log.e(TAG, "【SendVoice】将临时文件"+from+"重命名失败了，上传将不能继续！");
                    return false;
                }

                // 重命名完成后 发出通知，以便后续业务流程的进行
                if(o != null)
                    o.update(null, to.getName());

                return true;
            }
            catch (Exception e)
            {
                Log.e(TAG, "【SendVoice】将临时文件"+from+"重命名失败了，上传将不能继续！", e);
            }

            // 重命名失败时删除目标文件
            try
            {
                // Runs only after an exception in the rename block; any error from deleting the
                // target is ignored.
                to.delete();
            }
            catch (Exception e){}
        }
        // 万一计算md5过程中内存不足了
        catch (OutOfMemoryError e)
        {
            Log.e(TAG, "【SendVoice】将声音文件数据读取到内存时内存溢出了，上传没有继续！", e);
        }
        catch (Exception e)
        {
            Log.e(TAG, "【SendVoice】尝试将声音临时文件数据读取出来时出错了，"+e.getMessage()+"，上传将不能继续！", e);
        }
        return renameOk;
    }

    /**
     * 计算临时文件的MD5。
     *
     * @param data 要计算md5的byte[]数据
     * @return 有效的md5字符串，null表示算md5失败
     */
    private static String getTempFileMD5(byte[] data)
    {
        try
        {
            // 获得临时文件md5
            return FileHelper.getFileMD5(data);
        }
        catch (Exception e)
        {
            Log.w(TAG, "【SendVoice】计算MD5码时出错了，"+e.getMessage(), e);
        }

        return null;
    }

    /**
     * 发送处理逻辑前置条件判断。主要逻辑包括：判条录音文件是否存：不存在时不能发送、要发
     * 送的语音文件时长如果太短也不能发送。
     *
     * @param context 上下文对象
     * @param tempVoicePath 录音临时文件路径
     * @param duration 录音时长（单位：毫秒）
     * @param mMIN_DURATION_FOR_SEND 发送录音留言的最短语音时长（单位：秒）
     * @param observer 在录音文件重命名后时的通知观察者
     * @return true表示前置条件处理，可以继续发语音留言，否则不能继续
     */
    public static boolean beforeSend(Context context, String tempVoicePath, long duration, long mMIN_DURATION_FOR_SEND, Observer observer)
    {
        try
        {
            // 如果要发送的语音文件不存在，则什么都不做
            if(tempVoicePath == null || !new File(tempVoicePath).exists())
            {
                Log.w(TAG, "【SendVoice】要发送的声音文件"+tempVoicePath+"不存在，本地发送没有继续！");
                WidgetUtils.showToast(context, context.getString(R.string.chat_sendvoice_voice_file_not_exists), WidgetUtils.ToastType.INFO);

                return false;
            }

            // 发送的语音时长不能少于设定的最小值，否则也不能
            if(duration/1000 < mMIN_DURATION_FOR_SEND)
            {
                // duration/1000 truncates, so with a minimum of 1 second a 999 ms recording gives
                // 0 and is rejected, while 1000 ms passes.
                Log.w(TAG, "【SendVoice】要发送的声音文件"+tempVoicePath+"时长太短duration="+duration+"毫秒(MIN=1秒)，本地发送没有继续！");
                WidgetUtils.showToast(context, context.getString(R.string.chat_sendvoice_voice_is_small), WidgetUtils.ToastType.INFO);
                return false;
            }

            // 重命名完成后才是准备好发送的
            if(renameUseMD5(new File(tempVoicePath), duration, observer))
            {
                // 到这里说明语音文件存在、可以正常的发送（且发送文件本地文件重命名完成）
                Log.d(TAG, "【SendVoice】要发送的声音文件重命名完成.");
                return true;
            }
            // 终于此时说明重命名失败了
            else
            {
                // Reached when the file could not be read, hashed or renamed; the user sees a
                // rename-failed toast.
                Log.e(TAG, "【SendVoice】要发送的声音文件重命名失败！");
                WidgetUtils.showToast(context, context.getString(R.string.chat_sendvoice_voice_rename_faild), WidgetUtils.ToastType.INFO);
                return false;
            }
        }
        catch (Exception e)
        {
            // Any other exception shows a plain Toast instead of WidgetUtils, and the method then
            // returns false.
            Log.e(TAG, "【SendVoice】声音文件发送前处理的过程中出错了！", e);
            // 出错时UI始终要给用户一个反馈
            Toast.makeText(context, context.getString(R.string.chat_sendvoice_voice_send_faild), Toast.LENGTH_SHORT).show();
        }

        return false;
    }

}
