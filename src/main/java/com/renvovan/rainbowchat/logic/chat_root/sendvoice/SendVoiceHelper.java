/*
 * Collects static helpers for voice messages. They name recorded files with an .amr extension and
 * an optional millisecond-duration prefix, read that duration back, resolve the local cache
 * directory, build a download URL and upload a file in the background. processVoiceUpload builds
 * the local path, rejects files larger than 1048576 bytes and passes four positional arguments to
 * VoiceUploadAsync. VoiceUploadAsync's doInBackground unpacks them in the same order. Progress and
 * outcome go back through the optional Message.SendStatusSecondaryResult callbacks processing,
 * processOk and processFaild.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendvoice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.profile.voice.UploadPVoiceHelper;
import com.renvovan.rainbowchat.network.http.HttpFileUploadHelper;

import java.io.File;
import java.util.HashMap;

/**
 * 语音留言发送实现的助手类。
 *
 */
public class SendVoiceHelper
{
    private static final String TAG = "SendVoiceHelper";

    /** 发送语言时的最大录音时长（毫秒） */
    public static final long MAX_DURATION_FOR_SEND = 60 * 1000;
    /** 发送语言时的最小录音时长（秒） */
    public static final long MIN_DURATION_FOR_SEND = 1;
    /**临时的语言文件名前缀常量 */
    public static final String TEMP_VOICE_FILE_NAME_PREFIX = "temp_";
    /**超过此时间（目前设定1小时）时的语音文件（仅指{@link #TEMP_VOICE_FILE_NAME_PREFIX}开头的文件）会被删除。 */
    public static final long MAX_TIME_FOR_OLD_VOICE_FILE = 60 * 60 * 1000;

    /**
     * 参数有效性检查.
     *
     * @param fileNameNoExt 不带文件后缀名的文件名
     * @return 带文件后缀名后的文件名（如果参注不合法则返回null）
     */
    public static String constructVoiceFileName(String fileNameNoExt)
    {
        if(fileNameNoExt == null)
        {
            Log.w(TAG, "无效的参数：fileNameNoExt == null!");
            return null;
        }
        // For example "abc" becomes "abc.amr"; no duration prefix is added, so
        // getDurationFromVoiceFileName returns 0 for such a name unless the given name itself
        // contains an underscore.
        return fileNameNoExt + ".amr";
    }

    /**
     * 参数有效性检查.
     *
     * @param lengthOfMilliSecond 录音时长（毫秒）
     * @param fileNameNoExt 不带文件后缀名的文件名
     * @return 带文件后缀名后的文件名（如果参注不合法则返回null）
     */
    public static String constructVoiceFileName(long lengthOfMilliSecond, String fileNameNoExt)
    {
        if(fileNameNoExt == null)
        {
            Log.w(TAG, "无效的参数：fileNameNoExt == null!");
            return null;
        }
        // For example 2500 ms and "abc" give "2500_abc.amr", which getDurationFromVoiceFileName
        // reads back as 2 seconds.
        return String.valueOf(lengthOfMilliSecond)+"_"+fileNameNoExt+".amr";
    }

    /**
     * 从语音文件名中获取录音时长.
     *
     * @param voiceFileNameMiniLength 带扩展名的语音文件名（形如：{@link #constructVoiceFileName(long, String)}）
     * @return 录音时长（秒），如果前面参数不合法，则返回0
     */
    public static int getDurationFromVoiceFileName(String voiceFileNameMiniLength)
    {
        // 确保参数合法
        if(voiceFileNameMiniLength != null
                && voiceFileNameMiniLength.contains("_"))
        {
            // 从文件名中得到时长毫秒数（文件名形如：{@link #constructVoiceFileName(long, String)}）
            String stemp = voiceFileNameMiniLength.substring(0, voiceFileNameMiniLength.indexOf("_"));
            try
            {
                // Only the text before the first underscore is parsed: for "2500_abc.amr" that is
                // "2500", and integer division turns it into 2, so any duration under 1000 ms
                // gives 0.
                long durationMs = Long.parseLong(stemp);
                // 返回秒单位
                return (int)(durationMs / 1000);
            }
            catch (Exception e)
            {
                // A prefix that is not a number, such as "temp" in "temp_x.amr", is only logged,
                // and the method falls through to return 0.
                Log.e(TAG, e.getMessage());
            }
        }
        return 0;
    }

    /**
     * 获取发送语音留言的本地存储时的根目录（磁盘上的目录）。
     *
     * @param context 当前调用组件或应用的上下文对象
     * @return 用来存储语音留言近1小时缓存的本地目录路径，带最后一个"/"标识
     */
    public static String getSendVoiceSavedDirHasSlash(Context context)
    {
        String snapSaveRoot = getSendVoiceSavedDir(context);
        // A missing cache directory is passed on as null rather than becoming the text "null/".
        if(snapSaveRoot == null)
            return null;
        return snapSaveRoot+"/";
    }

    /**
     * 获取发送语音留言的本地存储时的根目录（磁盘上的目录）。
     *
     * @param context 当前调用组件或应用的上下文对象
     * @return 用来存储语音留言近1小时缓存的本地目录
     */
    public static String getSendVoiceSavedDir(Context context)
    {
        // Returns null when the external cache directory is unavailable or does not exist; the
        // voice subdirectory under it is neither checked nor created here.
        File dir = context.getExternalCacheDir();
        if(dir != null && dir.exists())
            return dir.getAbsolutePath()+"/bros_pro/voice";

        return null;
    }

    /**
     * 构建语音留言文件的下载地址.
     *
     * @param context 当前调用组件或应用的上下文对象
     * @param voiceFileName 语音留言文件名
     * @param isNeedDump 是否需要删除远程文件，true表示需要，否则false
     * @return 即时通信web端点的语音留言文件下载地址
     */
    public static String getVoiceDownloadURL(Context context, String voiceFileName, boolean isNeedDump)
    {
        RosterElementEntity1 localUInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
        if(localUInfo != null)
        {
            // The user id is fetched again through getIMClientManager instead of from localUInfo;
            // need_dump is 1 for true and 0 for false, and voiceFileName is appended as given.
            return MyApplication.BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT+"?action=voice_d&user_uid="+
                    MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUserId()+"&file_name="+voiceFileName
                    +"&need_dump="+(isNeedDump==true?1:0);
        }
        return null;
    }

    /**
     * 语音文件上传的异步任务实现.
     *
     * @param context 当前调用组件或应用的上下文对象
     * @param fileName 要上传的语音文件名
     * @param result 上传完成后的处理结果回调对象
     * @param forMyPVoice 上传的是什么类型的语音，true表示上传的是给个人语音属性用的（决定本地文件目录和上传地址），否则只是一般通用语音留言上传
     */
    public static void processVoiceUpload(Context context, String fileName, Message.SendStatusSecondaryResult result, boolean forMyPVoice)
    {
        // processing() is signalled before any check. Because result may be null, every later
        // callback is null-checked where it is used.
        if(result != null)
            result.processing();

        if(fileName == null)
        {
            Log.d(TAG, "【SendVoice】要上传的语音留言文件名居然是null!");
            if(result != null)
                result.processFaild();

            return;
        }

        try
        {
            // 构造上传文件的本地文件路径
            File upload = new File((forMyPVoice?
                        UploadPVoiceHelper.getSendVoiceSavedDirHasSlash(context)
                        :getSendVoiceSavedDirHasSlash(context))
                        +fileName);

            try
            {
                // 任何语音留言文件大于1M都不允许上传到服务端
                if(upload.length() > 1048576L)
                {
                    WidgetUtils.showToast(context, context.getString(R.string.chat_sendvoice_voice_is_so_big), WidgetUtils.ToastType.WARN);
                    Log.e(TAG, "【SendVoice】要发送的语音留言大小大于"+1048576L+"字节，上传（到服务端）没有继续！");
                    if(result != null)
                        result.processFaild();
                    return ;
                }
            }
            // 检查文件大小出错时只记录日志，程序继续
            catch (Exception e)
            {
                // Only logs; execution continues to the upload below.
                Log.e(TAG, "【SendVoice】尝试将音留言临时文件数据读取出来时出错了，"+e.getMessage()+"，上传将不能继续！", e);
            }

            // 获得本人的uid
            RosterElementEntity1 localUInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();

            Log.d(TAG, "【SendVoice】========================filePath="+upload.getAbsolutePath());
            // The context is cast to Activity for the task, so a context that is not an Activity
            // throws ClassCastException, which the outer catch turns into processFaild. The
            // execute arguments must stay in the order file name, user id, absolute path, upload
            // URL, which is the order doInBackground reads them.
            if(localUInfo != null)
            {
                /////////////////////////////////////////////////////////////////
                // 开始发起上传请求任务
                /////////////////////////////////////////////////////////////////
                new VoiceUploadAsync((Activity)context)
                {
                    // Success and failure of the task are mapped directly onto the optional result
                    // callbacks.
                    @Override
                    protected void afterSucess()
                    {
                        if(result != null)
                            result.processOk();
                    }

                    @Override
                    protected void afterFaild()
                    {
                        if(result != null)
                            result.processFaild();
                    }
                }.execute(fileName, localUInfo.getUserId(), upload.getAbsolutePath()
                        , forMyPVoice ? MyApplication.MY$VOICE_UPLOAD_CONTROLLER_URL_ROOT
                        : MyApplication.VOICE$MSG_UPLOAD_CONTROLLER_URL_ROOT);
            }
            else
            {
                Log.e(TAG, "【SendVoice】本地用户信息为null，上传没有继续！");
                if(result != null)
                    result.processFaild();
            }
        }
        catch (Exception e)
        {
            if(result != null)
                result.processFaild();

            Log.e(TAG, "【SendVoice】出错了。", e);
        }
    }

    /**
     * 语音文件上传的异步任务实现.
     *
     */
    private static abstract class VoiceUploadAsync extends DataLoadingAsyncTask<Object/* 参数 */, Integer/* 用不到 */, Boolean/* 返回值 */>
    {
        public VoiceUploadAsync(Activity context)
        {
            super(context, false);
        }

        @Override
        protected Boolean doInBackground(Object... params)
        {
            // Starts as false, so bad arguments report failure instead of throwing.
            Boolean resultOK = false;

            // Exactly four arguments are expected: file name, local user id, absolute file path
            // and server URL, each cast to String by position.
            if(params!=null && params.length == 4)
            {
                String fileName = (String)params[0];
                String localUserUid = (String)params[1];
                String targetFilePath = (String)params[2];
                String serverURL = (String)params[3];

                // 参数有效性检查
                if(fileName != null && localUserUid != null && targetFilePath != null && serverURL != null)
                {
                    // The map carries user_uid and file_name to HttpFileUploadHelper.uploadFile
                    // together with the file path and URL, and its boolean becomes the task
                    // result.
                    HashMap<String, String> arrayList = new HashMap<String, String>();
                    arrayList.put("user_uid", localUserUid);
                    arrayList.put("file_name", fileName);

                    // 开始执行上传
                    resultOK = HttpFileUploadHelper.uploadFile(targetFilePath, fileName, serverURL, arrayList, context);
                }
                else
                    Log.e(VoiceUploadAsync.class.getSimpleName(), "无效的参数：fileName="+fileName+", localUserUid="+localUserUid+", filePath="+targetFilePath+", serverURL="+serverURL);
            }
            else
                Log.e(VoiceUploadAsync.class.getSimpleName(), "无效的参数个数："+(params!=null?params.length:0));

            return resultOK;
        }

        @Override
        protected void onPostExecuteImpl(Object uploadResult)
        {
            // A null result triggers neither callback; otherwise true leads to afterSucess and
            // false leads to afterFaild.
            if(uploadResult != null)
            {
                // 上传成功后要做的后续处理
                if((Boolean)uploadResult == true)
                    this.afterSucess();
                // 上传失败后要做的后续处理
                else
                    this.afterFaild();
            }
        }

        /**
         * 上传成功执行的后续处理.
         */
        protected abstract void afterSucess();

        /**
         * 上传失败执行的后续处理.
         */
        protected abstract void afterFaild();
    }

}
