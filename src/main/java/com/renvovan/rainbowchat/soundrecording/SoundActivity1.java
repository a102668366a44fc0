/*
 * Records a voice clip as soon as the screen opens and, on send, uploads it and broadcasts it to
 * the ids passed in "select_list". onCreate reads the intent extras, binds views, builds the
 * recorder and wires the buttons, then starts background deletion of old temp files and calls
 * start(). Recorder callbacks update the volume image, the shared static RecordViewLine.sound
 * level and the duration text. At "00:01" they arm a 60 second timer that stops the recording and
 * asks whether to send. The send path is stop → beforeSend (duration check, MD5 rename) →
 * processVoiceUpload, whose success callback emits a socket notification and finishes with
 * RESULT_OK on a "0" ack.
 */
package com.renvovan.rainbowchat.soundrecording;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.DelayedHandler;
import com.selsatec.android.VoiceRecorder;
import com.selsatec.android.widget.AProgressDialog;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.file.FileHelper;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceWrapper;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;
import com.renvovan.rainbowchat.logic.sns_group.GroupMemberActivity1;
import com.renvovan.rainbowchat.socketio.AckWithTimeOut;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*录制语音并将其群发给所选好友或群组的界面*/
public class SoundActivity1 extends Activity {

    /**
     * Static because the static helpers tryClearOldFiles, beforeSend and renameUseMD5 log with it
     * too.
     */
    private static final String TAG = SoundActivity1.class.getSimpleName();
    /**
     * Waveform view: initViews starts its animation, showRecordingUI(false) and onDestroy stop it,
     * and onResume/onPause forward the lifecycle to it.
     */
    private  RecordViewLine recordView;

    private int type;

    private Activity parentActivity = null;

    /**好友的uid*/
    private String friendUid = null;

    /**
     * 该发送语音文件的消息的辅助用途.
     */
    private String usedFor = "";

    /**
     * Bound in initViews. layoutOfRecording is shown and hidden by showRecordingUI, layoutSend
     * triggers sendVoice, and btnCancel discards the recording.
     */
    private ImageView viewVolumn = null;
    private ViewGroup layoutOfRecording = null;
    private TextView viewDuration = null;
    private ImageView viewLightEfect = null;
    private Animation animLightEfect = null;
    private View layoutSend = null;
    private Button btnCancel = null;

    /**录音封装类对象引用*/
    private VoiceRecorder voiceRecorderWrapper = null;

    /**
     * Max-duration timer: null while not armed, replaced by startupMaxTimeDelayer and stopped then
     * nulled by stopMaxTimeDelayer.
     */
    private DelayedHandler delayedHandler = null;

    /**
     * UTC makes a millisecond count format as elapsed minutes:seconds instead of local clock time,
     * e.g. 65000 → "01:05". In a zone offset by a half hour, local time would shift the minutes by
     * 30.
     */
    public static final SimpleDateFormat duraionFormatter = new SimpleDateFormat("mm:ss");
    static { duraionFormatter.setTimeZone(TimeZone.getTimeZone("UTC")); }

    /**
     * Bare file name (no directory) given by the rename observer in sendVoiceImpl; it is then the
     * upload name and the message content.
     */
    private String processedFileName = null;

    /** 上传标记 */
    private boolean uploading = false;

    /**
     * Created in onCreate; shown while an upload is processing and dismissed when it ends either
     * way.
     */
    private AProgressDialog uploadingPd = null;

    /**
     * Target ids from the intent; processOk turns them into the JSON array placed in the message
     * extras.
     */
    private ArrayList<String> select_list = null;

    /**
     * 1*60*60*1000 = 3,600,000 ms, one hour; older temp files are deleted at each onCreate.
     */
    private static final long MAX_TIME_FOR_OLD_VOICE_FILE = 1*60*60*1000;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sound);
        //设置父Activity对象本引用（主要是为了方便内部类中的代码引用）
        parentActivity = this;
        friendUid = getIntent().getStringExtra("friendUid");
        usedFor = getIntent().getStringExtra("usedFor");
        type = getIntent().getIntExtra("type",0);
        select_list = getIntent().getStringArrayListExtra("select_list");
        Log.i("select_list", "onCreate: " + select_list);
        //初始化ui控件的引用
        initViews();
        //初始化录音包装器
        initVoiceRecorderWrapper();
        //初始化控件事件监听器
        initListeners();

        //尝试清理一定存在期限的旧的临时文件
        tryClearOldFilesAsync(parentActivity, MAX_TIME_FOR_OLD_VOICE_FILE, "temp_");
        // The dialog must exist before any upload callback. initViews and initVoiceRecorderWrapper
        // must precede start(), whose onPreExecute at once uses the recorder, viewDuration,
        // viewLightEfect and layoutOfRecording.
        uploadingPd = new AProgressDialog(this, getResources().getString(R.string.voice_preparation));
        //开始录音
        start();
    }
        /**
         * 尝试清理一定存在期限的旧的临时文件。
         *
         * @param context 上下文对象
         * @param MAX_TIME_FOR_OLD_VOICE_FILE 被认为是旧的临时文件的最大存在期限，单位：毫秒
         * @param prefix 临时文件名前缀
         */
        public static void tryClearOldFilesAsync(final Context context, final long MAX_TIME_FOR_OLD_VOICE_FILE, final String prefix)
        {
            // 异步执行，不影响主UI线程
            new AsyncTask<Object, Object, Object>()
            {
                @Override
                protected Object doInBackground(Object... params)
                {
                    // Runs on an AsyncTask worker and its result is ignored. The file start()
                    // creates meanwhile has a current lastModified, so it falls well under the age
                    // limit and is kept.
                    tryClearOldFiles(context, MAX_TIME_FOR_OLD_VOICE_FILE, prefix);
                    return null;
                }
            }.execute();
        }

        /**
         * 尝试清理一定存在期限的旧的临时文件。
         *
         * @param context 上下文对象
         * @param MAX_TIME_FOR_OLD_VOICE_FILE 被认为是旧的临时文件的最大存在期限，单位：毫秒
         * @param prefix 临时文件名前缀
         */
        public static void tryClearOldFiles(Context context, long MAX_TIME_FOR_OLD_VOICE_FILE, String prefix)
        {
            // Every failure in the scan is only logged, so cleanup problems never stop recording.
            try
            {
                File dir = new File(SendVoiceHelper.getSendVoiceSavedDir(context));
                // A missing save directory means nothing to clear.
                if(dir.exists())
                {
                    // 取出临时文件目录下的所有临时文件列表
                    File[] files = dir.listFiles(new SendVoiceWrapper.TempVoiceFilter(prefix));

                    // 解析每个临时文件并视需要清理之
                    if(files != null && files.length > 0)
                    {
                        // listFiles returns null when the directory cannot be read, which the null
                        // check above covers.
                        for(File f: files)
                        {
                            // Directories are skipped. For each regular file, age = now −
                            // lastModified. With the one-hour limit, a file aged 3,600,000 ms is
                            // deleted (the test is >=) and one aged 3,599,999 ms is kept.
                            if(f.isFile() && f.exists())
                            {
                                // 临时文件距今的时长（毫秒）
                                long duration = System.currentTimeMillis() - f.lastModified();
                                // 超过最大存在期限的临时文件，应该被删除
                                if(duration >= MAX_TIME_FOR_OLD_VOICE_FILE)
                                {
                                    Log.d(TAG, "文件"+f.getAbsolutePath()+ "距今已"+duration+"毫秒(超过了最大生存期" +
                                            MAX_TIME_FOR_OLD_VOICE_FILE + ")了，即将被删除！");
                                    // The delete result is ignored; a file that survives is found
                                    // again on a later run.
                                    f.delete();
                                }
                                // 未超过最大存在期限的临时文件，保留
                                else
                                {
                                    Log.d(TAG, "文件"+f.getAbsolutePath()+ "距今只有"+duration+"毫秒(没有超过最大生存期" +
                                            MAX_TIME_FOR_OLD_VOICE_FILE + ")，无需被删除.");
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Log.d(TAG, "清理目录"+SendVoiceHelper.getSendVoiceSavedDir(context)+"下的临时语音文件时出错了，"+e.getMessage(), e);
            }
        }
    /**
     * 初始化录音包装器.
     */
    protected void initVoiceRecorderWrapper()
    {
        // Anonymous recorder subclass whose two callbacks drive the volume image, the waveform
        // level and the duration display.
        this.voiceRecorderWrapper = new VoiceRecorder(parentActivity)
        {

            @Override
            protected void volumnCaptured(double volumn)
            {
                // 音量提示动画并未在此方法中实现，而是直接通过调用以下代码实现的
                refreshVolumnAnimationToUI(viewVolumn, volumn);
                // Maps the volume into waveform levels 0 to 13 using the same bands as
                // refreshVolumnAnimationToUI, e.g. 1000 lies between 800 and 1600 → level 3. The
                // level is a static field read by RecordViewLine.
                if(volumn<200) {
                    RecordViewLine.sound = 0;
                } else if(volumn > 200 && volumn < 400){
                    RecordViewLine.sound = 1;
                }else if(volumn > 400 && volumn < 800){
                    RecordViewLine.sound = 2;
                }else if(volumn > 800 && volumn < 1600){
                    RecordViewLine.sound = 3;
                }else if(volumn > 1600 && volumn < 3200){
                    RecordViewLine.sound = 4;
                }else if(volumn > 3200 && volumn < 5000){
                    RecordViewLine.sound = 5;
                }else if(volumn > 5000 && volumn < 7000){
                    RecordViewLine.sound = 6;
                }else if(volumn > 7000 && volumn < 10000){
                    RecordViewLine.sound = 7;
                }else if(volumn > 10000 && volumn < 14000){
                    RecordViewLine.sound = 8;
                }else if(volumn > 14000 && volumn < 17000){
                    RecordViewLine.sound = 9;
                }else if(volumn > 17000 && volumn < 20000){
                    RecordViewLine.sound = 10;
                }else if(volumn > 20000 && volumn < 24000){
                    RecordViewLine.sound = 11;
                }else if(volumn > 24000 && volumn < 28000){
                    RecordViewLine.sound = 12;
                }else if(volumn > 28000){
                    RecordViewLine.sound = 13;
                }
                Log.e(TAG,"音量:"+volumn);
            }

            @Override
            protected void durationChanged(long duration)
            {
                // 语音录制时长提示并未在此方法中实现，而是直接通过调用以下代码实现的
                refreshDurationToUI(duraionFormatter, viewDuration, duration);
                // The text is "00:01" for any duration from 1000 to 1999 ms, so this may fire on
                // several reports. startupMaxTimeDelayer first stops any earlier timer, leaving
                // one timer armed from the last such report.
                String durationStr = duraionFormatter.format(duration);
                Log.d(TAG, durationStr+"语音时长");
                // 录制满1秒时开启最长录音时间定时器
                if(durationStr.equals("00:01"))
                {
                    startupMaxTimeDelayer();
                }
            }
        };
    }

    /**
     * 初始化ui控件的引用.
     */
    protected void initViews()
    {
        layoutOfRecording = (ViewGroup)this.findViewById(R.id.chatting_list_view_record_frame_llRecording);

        // Loaded once and reused; showRecordingUI starts and clears it on each show and hide.
        animLightEfect = AnimationUtils.loadAnimation(parentActivity,
                R.anim.chatting_list_view_voice_recording_light_rotate);

        layoutSend = findViewById(R.id.chatting_list_view_record_frame_llSend);
        viewVolumn = (ImageView) findViewById(R.id.chatting_list_view_record_frame_viewVolumn);
        viewLightEfect = (ImageView) findViewById(R.id.chatting_list_view_record_frame_viewLightEfect);
        viewDuration = (TextView)findViewById(R.id.chatting_list_view_record_frame_viewDuration);
        btnCancel = (Button) findViewById(R.id.chatting_list_view_record_frame_btnCalcel);
        recordView = findViewById(R.id.recordView);
        // The waveform animates from view setup; stopping happens in showRecordingUI(false) and
        // onDestroy.
        recordView.startAnim();
    }

    /**
     * 初始化控件事件监听器.
     */
    protected void initListeners()
    {
        this.layoutSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendVoice();
            }
        });

        this.btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // stop(true) deletes the recorded file before the screen closes.
                cancelRecording(true);
                finish();
            }
        });
    }

    /**
     * 发送录制的语音消息.
     */
    public void sendVoice()
    {
        // stop(false) keeps the file and returns its path. It returns null if nothing was
        // recording, e.g. after the max-time timer already stopped it, and sendVoiceImpl then
        // shows the invalid-file toast.
        String voiceRecorderPath = stop(false);
        sendVoiceImpl(voiceRecorderPath);
    }

    /**
     * 发送录制的语音消息（真正的实现逻辑）.
     *
     * @param voiceTempFile 要发送的语音录制文件
     */
    private void sendVoiceImpl(String voiceTempFile)
    {
        if(voiceTempFile != null)
        {
            // Read after stopping; only start() resets this duration, so it still holds the length
            // just recorded.
            long duration = voiceRecorderWrapper.getDuration();
            sendVoiceImpl(voiceTempFile, duration);
        }
        else
            Toast.makeText(parentActivity, parentActivity.getString(R.string.chat_sendvoice_voice_file_invalid), Toast.LENGTH_SHORT).show();
    }

    /**
     * 发送录制的语音消息（真正的实现逻辑）.
     *
     * @param srcFile 要发送的语音录制文件
     * @param duration 该语音的录制时长（单位：毫秒）
     */
    private void sendVoiceImpl(String srcFile, long duration)
    {
        if (srcFile != null)
        {
            // 发送前的准备工作，若准备工作成功则执行发送语音消息的后续逻辑
            if(beforeSend(parentActivity, srcFile, duration, 1, new Observer()
            {
                // renameUseMD5 calls this observer synchronously before returning true, so
                // processedFileName is already set when processVoiceUpload below reads it.
                @Override
                public void update(Observable observable, Object data)
                {
                    // 存储最终要发送的文件名
                    processedFileName = (String) data;
                }
            }))
            {
                // 上传语音任务结果回调代码块
                Message.SendStatusSecondaryResult uploadCallback = new Message.SendStatusSecondaryResult()
                {
                    @Override
                    public void processing()
                    {
                        // Upload started: raise the flag and block the screen with the progress
                        // dialog.
                        uploading = true;
                        uploadingPd.show();
                    }
                    @Override
                    public void processFaild()
                    {
                        // Upload failed: the dialog is closed and a warning shown, but the
                        // activity stays open, so the user can cancel.
                        if (uploadingPd.isShowing())
                            uploadingPd.dismiss();
                        uploading = false;
                        WidgetUtils.showToast(SoundActivity1.this, getResources().getString(R.string.main_more_profile_photo_previewandupload_uploadfaild), WidgetUtils.ToastType.WARN);
                    }

                    @Override
                    public void processOk()
                    {
                        if (uploadingPd.isShowing())
                            uploadingPd.dismiss();
                        uploading = false;

                        MyApplication.getInstance(SoundActivity1.this).setNeedRefreshPhotoListForUpdate(true);

                        Log.i(TAG, "processOk: 图片上传成功了");
                        RosterElementEntity1 re = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
                        // Builds the notification with a fresh fingerprint per send, the local
                        // user's id as sender, empty to and group fields, and the fixed chatType,
                        // cmd and msgType codes set here.
                        String md = Protocal.genFingerPrint();
                        MsgIO msgobj = new MsgIO();
                        msgobj.setFrom(re.getId());
                        msgobj.setTo("");
                        msgobj.setChatType(0);
                        msgobj.setCmd(0x25);
                        msgobj.setMsgType(2);
                        msgobj.setGroup("");
                        msgobj.setFinger(md);
                        // Example: select_list ["a","b"] with GroupMemberActivity1.grouporfriend
                        // == 1 gives extras {"friendList":["a","b"]}; any other value uses the key
                        // "groupList". The content is the uploaded file name.
                        JSONArray grouplist = new JSONArray(select_list);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            if (GroupMemberActivity1.grouporfriend == 1){
                                jsonObject.put("friendList",grouplist);
                            }else {
                                jsonObject.put("groupList",grouplist);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        msgobj.setExtras(jsonObject.toString());
                        msgobj.setContent(processedFileName);
                        try {
                            // Gson serializes the MsgIO to a JSON string, which is reparsed into
                            // an org.json JSONObject for emit; a parse failure only prints a stack
                            // trace.
                            Gson gson=new Gson();
                            JSONObject temp = new JSONObject( gson.toJson(msgobj));
                            // The acknowledgement has a 120000 ms (two minute) timeout.
                            MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().notificationEvent, temp, new AckWithTimeOut(120000) {
                                @Override
                                public void call(Object... args) {

                                    if (args != null && args.length > 0) {
                                        // Only an ack whose last argument's text equals "0" (any
                                        // case) counts as success. Any other ack leaves the screen
                                        // open with no message.
                                        if (args[args.length - 1].toString().equalsIgnoreCase("0")) {
                                            // Toast, setResult and finish are posted with
                                            // runOnUiThread because they must run on the main
                                            // thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.group_send_success),Toast.LENGTH_SHORT).show();
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                            });
                                        }
                                    }

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };

                // 异步上传语音文件到服务器上
                SendVoiceHelper.processVoiceUpload(parentActivity, this.processedFileName, uploadCallback,false);
            }
        }
        else
            WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.chat_sendvoice_voice_file_invalid), WidgetUtils.ToastType.WARN);
    }

    /**
     * 发送前的准备工作。
     *
     * @param context 上下文对象
     * @param srcFile 要发送的录制临时语音文件
     * @param duration 要发送的语音录制时长（单位：毫秒）
     */
    public static boolean beforeSend(Context context, String srcFile, long duration, long MIN_VOICE_RECORD_DURATION_IN_SECOND,  Observer newFileAfterRenameObserver)
    {
        // Stays false unless all three checks pass. Each failing step logs, shows a toast and
        // returns false, and an exception gives the generic send-failed toast.
        boolean success = false;

        try
        {
            // 步骤1：检查临时文件的合法性
            File srcF = srcFile == null? null: new File(srcFile);
            if(srcFile == null || !srcF.exists())
            {
                // 无录音文件，忽略之
                Log.w(TAG, "【SendVoice】要发送的声音文件"+srcFile+"不存在，本地发送没有继续！");
                WidgetUtils.showToast(context, context.getString(R.string.chat_sendvoice_voice_file_not_exists), WidgetUtils.ToastType.INFO);
            }
            // 步骤2：检查语音录制时长是否合法
            else if(duration/1000 < MIN_VOICE_RECORD_DURATION_IN_SECOND)
            {
                // 语音录制时长太短，忽略之
                Log.w(TAG, "【SendVoice】要发送的声音文件"+srcFile+"时长太短duration="+duration+"毫秒" +
                        "(MIN=1秒)，本地发送没有继续！");
                WidgetUtils.showToast(context, context.getString(R.string.chat_sendvoice_voice_is_small), WidgetUtils.ToastType.INFO);
            }
            // 步骤3：录音合法性检查成功，则开始文件重命名操作
            else if(renameUseMD5(srcF, duration, newFileAfterRenameObserver))
            {
                Log.d(TAG, "【SendVoice】要发送的声音文件重命名完成.");
                success = true;
            }
            // 重命名失败，忽略之
            else
            {
                Log.e(TAG, "【SendVoice】要发送的声音文件重命名失败！");
                WidgetUtils.showToast(context, context.getString(R.string.chat_sendvoice_voice_rename_faild), WidgetUtils.ToastType.INFO);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "【SendVoice】声音文件发送前处理的过程中出错了！", e);
            Toast.makeText(context, context.getString(R.string.chat_sendvoice_voice_send_faild), Toast.LENGTH_SHORT).show();
        }

        return success;
    }

    /**
     * 将传进来的临时语音文件File，使用其MD5码和语音时长作为文件名重命名。
     *
     * @param srcFile 原始的音频文件
     * @param duration 要发送的语音录制时长（单位：毫秒）
     * @param newFileAfterRenameObserver 重命名成功后接收新文件名的观察者
     */
    public static boolean renameUseMD5(File srcFile, long duration, Observer newFileAfterRenameObserver)
    {
        // Returns true only when the file was read, hashed and renamed and the observer was told
        // the new name; every failure returns false without calling the observer.
        boolean success = false;

        try
        {
            // The whole recording is read into memory to hash it, hence the separate
            // OutOfMemoryError catch below.
            byte[] data = FileHelper.readFileWithBytes(srcFile);
            // No data means nothing to hash.
            if(data == null)
                return false;

            // getTempFileMD5 returns null on failure, which skips the rename and leaves success
            // false.
            String md5 = getTempFileMD5(data);

            if(md5 != null)
            {
                // 重命名为“时长 + 文件名md5码”形式
                String voiceFileName = SendVoiceHelper.constructVoiceFileName(duration, md5);
                // 产生一个新的File对象
                File newFile = null;
                try
                {
                    // The new name is placed in the same directory as the source, so renameTo only
                    // changes the name.
                    newFile = new File((srcFile.getParent()+"/"+voiceFileName));
                    // A refused rename returns false before the observer is called.
                    if(!srcFile.renameTo(newFile))
                        return false;

                    // 回调通知调用者（主要是为了新的文件名）
                    if(newFileAfterRenameObserver != null)
                        newFileAfterRenameObserver.update(null, newFile.getName());

                    success = true;
                }
                catch (Exception e)
                {
                    Log.e(TAG, "【SendVoice】将临时文件"+srcFile+"重命名失败了，上传将不能继续！", e);
                    try
                    {
                        newFile.delete();
                    }
                    catch (Exception ee){}
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "【SendVoice】尝试将声音临时文件数据读取出来时出错了，"+e.getMessage()+"，上传将不能继续！", e);
            return false;
        }
        catch (OutOfMemoryError oome)
        {
            Log.e(TAG, "【SendVoice】将声音文件数据读取到内存时内存溢出了，上传没有继续！", oome);
            return false;
        }

        return success;
    }

    /**
     * 对传进来的临时语音文件内容进行MD5计算，以便后续本地文件名的重命名.
     *
     * @param data 临时文件对应的byte[]形式的二进制数据
     */
    private static String getTempFileMD5(byte[] data)
    {
        try
        {
            return FileHelper.getFileMD5(data);
        }
        catch (Exception e)
        {
            Log.w(TAG, "【SendVoice】计算MD5码时出错了，"+e.getMessage(), e);
        }
        // A null result tells renameUseMD5 to give up.
        return null;
    }

    /**
     * 取消录音（包含“关闭”界面的时候的取消）.
     */
    private void cancelRecording(boolean isCancel)
    {
        // With false nothing happens; the timer dialog's cancel uses this after recording has
        // already stopped, so that file is kept.
        if(isCancel)
            stop(true);
    }

    /**
     * 本方法将开启录音相关线程、ui界面刷新等逻辑处理.
     */
    public void start()
    {
        // 不影响UI主线程
        new AsyncTask<Object, Boolean, Boolean>()
        {
            // Runs on the UI thread before recording. It ends any current recording while keeping
            // its file, resets the duration, shows the recording UI and plays the prompt sound.
            @Override
            protected void onPreExecute()
            {
                // 停止可能正在进行的录音
                stopImpl(false);

                // 重置时长ui界面，并重置录音时长信息（时长信息才是真正决定是否发送的实现）
                voiceRecorderWrapper.resetDuration();
                refreshDurationToUI(duraionFormatter, viewDuration, voiceRecorderWrapper.getDuration());

                // 刷新界面至“录音中...”UI显示出来
                showRecordingUI(true);
                // 提示音
                PromtHelper.voiceRecordingPromt(parentActivity);
            }

            // 录音相关代码要可以异步执行
            @Override
            protected Boolean doInBackground(Object... params)
            {
                // The save path is built first: the send-voice directory plus a name made from
                // "temp_" and the current millis. Recording then starts off the UI thread.
                try
                {
                    // 注意：录音要先准备好要保存的录音文件
                    String sendByAmrFile = SendVoiceHelper.getSendVoiceSavedDirHasSlash(parentActivity) + SendVoiceHelper.constructVoiceFileName("temp_"+String.valueOf(System.currentTimeMillis()));
                    // 开启录音
                    voiceRecorderWrapper.start(sendByAmrFile);
                    return true;
                }
                catch (Exception e)
                {
                    Log.e(TAG, "开启录音时出错了："+e.getMessage());
                }
                return false;
            }

            // Only a false result (start threw) acts here. It stops the timer, hides the UI, and
            // the dialog's yes calls stop(true) to discard.
            @Override
            protected void onPostExecute(Boolean success)
            {
                // 如果录音启动失败，弹出提示
                if(success != null && !success)
                {
                    // 关闭定时器
                    stopMaxTimeDelayer();
                    showRecordingUI(false);
                    new AlertDialog.Builder(parentActivity).setTitle(R.string.general_prompt)
                            .setMessage(parentActivity.getString(R.string.chat_sendvoice_startup_recorder_faild))
                            .setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int whichButton){
                                    stop(true);
                                }}).show();
                }
            }
        }.execute();
    }

    /**
     * 停止录音.
     */
    public String stop(boolean discard)
    {
        // Stops and discards the file if asked, then hides the recording UI and shows 00:00
        // (format(0)). Returns the file path, or null when nothing was recording.
        String ret =stopImpl(discard);
        // 录音停止后，隐藏“录音中”界面并重置时长显示
        showRecordingUI(false);
        refreshDurationToUI(duraionFormatter, viewDuration, 0);
        return ret;
    }

    /**
     * 本方法仅执行录音的停止功能，停止后不做ui的任何变化.
     */
    private String stopImpl(boolean discard)
    {
        // 关闭定时器
        stopMaxTimeDelayer();

        // 如果没有开始录制，则本方法无意义
        if(voiceRecorderWrapper.isRecording())
        {
            // Returns null when not recording, so repeated calls (e.g. onDestroy after the timer
            // fired) do nothing besides stopping the timer.
            String tempFilePath = null;
            try
            {
                // If the recorder's stop throws, the path stays null and null is returned. With
                // discard the file is deleted, but its path is still returned.
                tempFilePath = voiceRecorderWrapper.stop();
                if(discard)
                {
                    try
                    {
                        FileHelper.deleteFile(tempFilePath);
                    }
                    catch (Exception ee)
                    {
                        Log.e(TAG, ee.getMessage(), ee);
                    }
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "停止录音时出错了："+e.getMessage()+"("+tempFilePath+")", e);
            }
            return tempFilePath;
        }
        return null;
    }

    /**
     * 刷新录音界面的ui显示.
     */
    private void showRecordingUI(boolean showRecording)
    {
        // Showing starts the light animation, then sets a linear interpolator and shows the
        // layout. Hiding also stops the waveform, which showing does not restart.
        if(showRecording)
        {
            // 启动录音界面框的光效动画
            viewLightEfect.startAnimation(animLightEfect);
            animLightEfect.setInterpolator(new LinearInterpolator());

            this.layoutOfRecording.setVisibility(View.VISIBLE);
        }
        else
        {
            this.layoutOfRecording.setVisibility(View.GONE);
            recordView.stopAnim();
            // 停止录音界面的光效动画
            viewLightEfect.clearAnimation();    // 必须先清掉动画
            animLightEfect.setInterpolator(null);
        }
    }
    /**
     * 用于将录音音量变化动画实时提现到ui上.
     */
    public static void refreshVolumnAnimationToUI(ImageView ivVolumn, double volumn)
    {

        // Picks one of fourteen frames, record_animate_01 to 14, by volume band, e.g. 1000 →
        // record_animate_04, 30000 → record_animate_14.
        if(volumn<200) {
            ivVolumn.setImageResource(R.drawable.record_animate_01);
        } else if(volumn > 200 && volumn < 400){
          ivVolumn.setImageResource(R.drawable.record_animate_02);
        }else if(volumn > 400 && volumn < 800){
          ivVolumn.setImageResource(R.drawable.record_animate_03);
        }else if(volumn > 800 && volumn < 1600){
           ivVolumn.setImageResource(R.drawable.record_animate_04);
        }else if(volumn > 1600 && volumn < 3200){
           ivVolumn.setImageResource(R.drawable.record_animate_05);
        }else if(volumn > 3200 && volumn < 5000){
          ivVolumn.setImageResource(R.drawable.record_animate_06);
        }else if(volumn > 5000 && volumn < 7000){
          ivVolumn.setImageResource(R.drawable.record_animate_07);
        }else if(volumn > 7000 && volumn < 10000){
		ivVolumn.setImageResource(R.drawable.record_animate_08);
        }else if(volumn > 10000 && volumn < 14000){
           ivVolumn.setImageResource(R.drawable.record_animate_09);
        }else if(volumn > 14000 && volumn < 17000){
          ivVolumn.setImageResource(R.drawable.record_animate_10);
        }else if(volumn > 17000 && volumn < 20000){
           ivVolumn.setImageResource(R.drawable.record_animate_11);
        }else if(volumn > 20000 && volumn < 24000){
           ivVolumn.setImageResource(R.drawable.record_animate_12);
        }else if(volumn > 24000 && volumn < 28000){
           ivVolumn.setImageResource(R.drawable.record_animate_13);
        }else if(volumn > 28000){
           ivVolumn.setImageResource(R.drawable.record_animate_14);
        }
    }

    /**
     * 用于将录音时长实时提现到ui上.
     */
    public static void refreshDurationToUI(SimpleDateFormat dateFor, TextView tvDuration, long duration)
    {
        // With the UTC formatter, e.g. 61000 ms shows "01:01".
        tvDuration.setText(dateFor.format(duration));
    }

    /**
     * 开启最长录音时间（60秒）定时器，时间到后停止录音并询问是否发送.
     */
    private void startupMaxTimeDelayer()
    {
        // Clearing first guarantees that at most one timer is pending when this is called
        // repeatedly during second one.
        stopMaxTimeDelayer();
        delayedHandler = new DelayedHandler(60000)
        {
            @Override
            protected void fireRun()
            {
                // 停止录音
                final String tempVoicePath = SoundActivity1.this.stop(false);

                new AlertDialog.Builder(parentActivity).setTitle(R.string.general_prompt)
                        .setMessage(parentActivity.getString(R.string.chat_playvoice_send_for_at_max_hint))
                        .setPositiveButton(R.string.chat_playvoice_send_for_at_max, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int whichButton){
                                // 录音已在上面停止，直接使用已得到的文件路径发送（不能再调用sendVoice()）
                                sendVoiceImpl(tempVoicePath, 60000L);
                            }})

                        .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int whichButton){
                                // The file kept by the stop above is not deleted before the screen
                                // closes.
                                cancelRecording(false);
                                finish();
                            }
                        }).show();
            }
        };
    }

    /**
     * Safe to call when no timer is armed.
     */
    private void stopMaxTimeDelayer()
    {
        if(delayedHandler != null)
        {
            delayedHandler.stop();
            delayedHandler = null;
        }
    }

    /**
     * 文件名过滤器：仅接受以指定前缀开头的文件名.
     *
     */
    public static class TempVoiceFilter implements FilenameFilter
    {
        private String prefix = null;

        public TempVoiceFilter(String prefix)
        {
            this.prefix = prefix;
        }

        public boolean isTemp(String filename)
        {
            // Accepts only non-null names beginning with the prefix, e.g. prefix "temp_" accepts
            // "temp_123" and rejects "abc".
            return filename != null && filename.startsWith(prefix);
        }

        @Override
        public boolean accept(File dir, String fileName)
        {
            return isTemp(fileName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        recordView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        recordView.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The waveform is stopped and cleared, and the shared static level reset to 0 so the next
        // screen starts silent. stop(false) ends a still-running recording and keeps its file.
        recordView.stopAnim();
        recordView.clearDraw();
        RecordViewLine.sound = 0;
        stop(false);
    }
}
