/*
 * Runs the recording panel for one voice message. Starting a recording stops any earlier one,
 * resets the duration, shows the panel and opens a recorder on a new "temp_" file in the
 * send-voice directory. While it records, volume and duration callbacks update the icon, the
 * waveform and the mm:ss label. Sending stops the recorder, closes the panel and passes the file
 * and duration to SendVoiceProcessor, and a 60-second timer ends overlong recordings. Building an
 * instance also starts a background deletion of "temp_" files at least an hour old.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendvoice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.DelayedHandler;
import com.selsatec.android.VoiceRecorder;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.file.FileHelper;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;
import com.renvovan.rainbowchat.soundrecording.RecordViewLine;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Subclasses supply findViewById and closeUI. findViewById is called from this constructor, so a
 * subclass version runs before that subclass's own fields are assigned.
 */
public abstract class SendVoiceWrapper {
    private static final String TAG = SendVoiceWrapper.class.getSimpleName();

    /** 当前Activity的上下文对象. */
    private Activity parentActivity = null;
    /** 本语音消息的发送目标id */
    private String friendUid = null;
    /** 本消息用途类型标识 */
    private String usedFor = "";

    /**
     * Not read here except to pass unchanged into SendVoiceProcessor.
     */
    private int type;
    /** 录音界面 */
    private ViewGroup layoutOfRecording = null;
    /** 光环（对正在录音界面起衬托和美化效果） */
    private Animation animLightEfect = null;
    /** 语音音量图标 */
    private ImageView viewVolumn = null;
    /** 录音界面的光环（对正在录音界面起衬托和美化效果） */
    private ImageView viewLightEfect = null;
    /** 语音时长显示控件 */
    private TextView viewDuration = null;
    /** 发送按钮 */
    private View layoutSend = null;
    /** 语音发送块取消按钮 */
    private Button btnCancel = null;

    /** 时间格式 */
    public static final SimpleDateFormat duraionFormatter = new SimpleDateFormat("mm:ss");
    static { duraionFormatter.setTimeZone(TimeZone.getTimeZone("GMT")); }

    /** 录音对象 */
    private VoiceRecorder voiceRecorderWrapper = null;

    /**
     * Shown only while recording. It is animated only by samples whose rounded volume is above
     * 200.
     */
    private RecordViewLine recordView;

    /**
     * Holds the pending max-time timer, or null when none is armed. stopMaxTimeDelayer always
     * clears it.
     */
    private DelayedHandler delayedHandler = null;

    public SendVoiceWrapper(Activity parentActivity, String friendUid, String usedFor, int type)
    {
        // The recorder must exist before the views, and the views before the listeners, because
        // initListeners dereferences layoutSend and btnCancel. 3600000 ms is one hour.
        this.parentActivity = parentActivity;
        this.friendUid = friendUid;
        this.usedFor = usedFor;
        this.type = type;

        // 初始化VoiceRecorderWrapper
        this.initVoiceRecorderWrapper();
        // 初始化View相关
        this.initViews();
        // 初始化事件监听器等
        this.initListeners();

        // 触发异步清理一次老的发送语音文件（超过1小时的临时文件）
        tryClearOldFilesAsync(parentActivity, 3600000L, "temp_");
    }

    /**
     * Matches by file name prefix only. A null name is rejected, not thrown on.
     */
    public static class TempVoiceFilter implements FilenameFilter
    {
        private String prefix = null;

        public TempVoiceFilter(String prefix)
        {
            this.prefix = prefix;
        }

        public boolean isTemp(String name)
        {
            return name != null && name.startsWith(this.prefix);
        }

        @Override
        public boolean accept(File dir, String filename)
        {
            return isTemp(filename);
        }
    }

    /**
     * Runs tryClearOldFiles on an AsyncTask worker and ignores the result. The first argument is
     * only used as a Context for resolving the directory.
     */
    public static void tryClearOldFilesAsync(final Context parentActivity, final long MAX_TIME_FOR_OLD_VOICE_FILE, final String prefix)
    {
        // 触发异步清理一次老的发送语音文件
        new AsyncTask<Object, Object, Object>()
        {
            @Override
            protected Object doInBackground(Object... objects)
            {
                tryClearOldFiles(parentActivity, MAX_TIME_FOR_OLD_VOICE_FILE, prefix);
                return null;
            }
        }.execute();
    }

    /**
     * 清理掉语音保存目录下以指定前缀开头的语音文件中超过了指定时长的文件.
     *
     * @param context
     * @param MAX_TIME_FOR_OLD_VOICE_FILE 多久前修改的文件要被删除，比如5000为5秒前的要被删除
     * @param prefix
     */
    public static void tryClearOldFiles(Context context, long MAX_TIME_FOR_OLD_VOICE_FILE, String prefix)
    {
        // 扫描出下载的语音文件列表文件
        try
        {
            // Nothing happens if the send-voice directory does not exist yet.
            File dirFile = new File(SendVoiceHelper.getSendVoiceSavedDir(context));
            if(dirFile.exists())
            {
                // listFiles returns null on an I/O error, hence the null check before looping.
                File[] oldFiles = dirFile.listFiles(new TempVoiceFilter(prefix));
                if(oldFiles != null && oldFiles.length > 0)
                {
                    for(File file : oldFiles)
                    {
                        if(file.isFile() && file.exists())
                        {
                            // The age in ms since the last modification. With a limit of 3600000,
                            // a file touched 5000 ms ago is kept, and one exactly 3600000 ms old
                            // is deleted because the test is >=.
                            long existPeriod = System.currentTimeMillis()-file.lastModified();
                            // 超过最大存活时间的文件才要被删除
                            if(existPeriod >= MAX_TIME_FOR_OLD_VOICE_FILE)
                            {
                                Log.d(TAG, "文件"+file.getAbsolutePath()+"距今已"+existPeriod+""
                                        + "毫秒(超过了最大生存期"+MAX_TIME_FOR_OLD_VOICE_FILE+")了，即将被删除！");
                                // The boolean result of delete is ignored, so a file that cannot
                                // be removed is only retried on the next cleanup.
                                file.delete();
                            }
                            else
                            {
                                Log.d(TAG, "文件"+file.getAbsolutePath()+"距今只有"+existPeriod+""
                                        + "毫秒(没有超过最大生存期"+MAX_TIME_FOR_OLD_VOICE_FILE+")，无需被删除.");
                            }
                        }

                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception ends the whole scan and is only logged. Files not reached yet stay
            // until the next call.
            Log.d(TAG, "清理目录"+SendVoiceHelper.getSendVoiceSavedDir(context)+"下的临时语音文件时出错了，"+e.getMessage(), e);
        }
    }

    protected void initVoiceRecorderWrapper()
    {
        // The recorder reports samples through these two callbacks. Both touch views, so they must
        // be delivered on a thread allowed to update the UI.
        this.voiceRecorderWrapper = new VoiceRecorder(parentActivity)
        {
            @Override
            protected void volumnCaptured(double volumn)
            {
                refreshVolumnAnimationToUI(viewVolumn, volumn);
                Log.d(TAG, "音量:"+volumn);
                // Rounding happens before the > 200 test. 200.4 rounds to 200 and does not animate
                // the waveform, while 200.6 rounds to 201 and does. The volume icon above uses the
                // unrounded value.
                int vi = (int) Math.round(volumn);
                if (vi > 200) {
                    // startAnim is called again on every loud sample, not just the first.
                    recordView.startAnim();
                    recordView.setVolume(vi);
                }
            }

            @Override
            protected void durationChanged(long duration)
            {
                refreshDurationToUI(duraionFormatter, viewDuration, duration);
                String durStr = duraionFormatter.format(duration);
                Log.d(TAG, durStr+"语音时长");

                // Any duration from 1000 to 1999 ms formats as "00:01". Every tick in that second
                // re-arms the timer, because startupMaxTimeDelayer cancels the previous one. So
                // the auto-stop fires 60 s after the last such tick, around 61 to 62 s into the
                // recording.
                if(durStr.equals("00:01"))
                {
                    startupMaxTimeDelayer();
                }
            }
        };
    }


    /**
     * 抽象给子类实现.
     * <p>
     * 如果是一个View就直接: <br>
     * <code>return parentView.findViewById(resId);</code>
     * <p>
     * 如果是一个Activity就直接: <br>
     * <code>return parentActivity.findViewById(resId);</code>
     */
    protected abstract View findViewById(int resId);

    /**
     * Each id must resolve through the subclass's findViewById to the cast type. A missing view
     * makes initListeners or the UI helpers fail with a NullPointerException, and a wrong type
     * fails here with a ClassCastException.
     */
    protected void initViews()
    {
        this.layoutOfRecording = (ViewGroup)this.findViewById(R.id.chatting_list_view_record_frame_llRecording);
        this.animLightEfect = AnimationUtils.loadAnimation(parentActivity, R.anim.chatting_list_view_voice_recording_light_rotate);
        this.layoutSend = this.findViewById(R.id.chatting_list_view_record_frame_llSend);
        this.viewVolumn = (ImageView)this.findViewById(R.id.chatting_list_view_record_frame_viewVolumn);
        this.viewLightEfect = (ImageView)this.findViewById(R.id.chatting_list_view_record_frame_viewLightEfect);
        this.viewDuration = (TextView)this.findViewById(R.id.chatting_list_view_record_frame_viewDuration);
        this.btnCancel =  (Button)this.findViewById(R.id.chatting_list_view_record_frame_btnCalcel);
        this.recordView = (RecordViewLine) this.findViewById(R.id.recordView);
    }

    protected void initListeners()
    {
        // Send stops without deleting the file. Cancel stops and deletes it.
        this.layoutSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                sendVoice();
			}
		});

        this.btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                cancelRecording(true);
			}
		});
    }

    /**
     * 停止录音并发送语音.
     */
    public void sendVoice()
    {
        // 停止录音
        String tempVoiceFile = stop(false);
        // 关闭语音发送界面
        closeUI();
        // 正式发送
        sendVoiceImpl(tempVoiceFile);
    }

    /**
     * The duration is read from the recorder after stop(false), so it covers the recording just
     * ended. A null path, from stopping while not recording or a failed stop, only shows a warning
     * toast.
     */
    private void sendVoiceImpl(String tempVoiceFile)
    {
        if(tempVoiceFile != null)
        {
            // 调用语音发送逻辑
            SendVoiceProcessor svp = new SendVoiceProcessor(parentActivity, usedFor, friendUid, tempVoiceFile, voiceRecorderWrapper.getDuration(), type);
            svp.doSend();
        }
        else
        {
            WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.chat_sendvoice_voice_file_invalid), WidgetUtils.ToastType.WARN);
        }
    }

    /**
     * Same as the overload above, but with a caller-given duration. The max-time path uses it with
     * a fixed 60000.
     */
    private void sendVoiceImpl(String tempVoiceFile, long duration)
    {
        if(tempVoiceFile != null)
        {
            // 调用语音发送逻辑
            SendVoiceProcessor svp = new SendVoiceProcessor(parentActivity, usedFor, friendUid, tempVoiceFile, duration, type);
            svp.doSend();
        }
        else
        {
            WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.chat_sendvoice_voice_file_invalid), WidgetUtils.ToastType.WARN);
        }
    }

    /**
     * 取消并有选择性的删除录音文件.
     *
     */
    private void cancelRecording(boolean deleteFile)
    {
        // With false the recorder is not stopped at all and the panel is only closed. The max-time
        // path relies on this after it has already called stop(false).
        if(deleteFile)
            stop(true);

        // 关闭语音发送界面
        closeUI();
    }

    /**
     * 开始录音.
     *
     */
    public void start() {
        // onPreExecute and onPostExecute run on the UI thread, and only the recorder start runs in
        // the background. A recording still active is stopped without deleting its file.
        new AsyncTask<Object, Boolean, Boolean>() {
            @Override
            protected void onPreExecute() {
                // 确保启动录音前是停止状态
                stopImpl(false);

                voiceRecorderWrapper.resetDuration();
                refreshDurationToUI(duraionFormatter, viewDuration, voiceRecorderWrapper.getDuration());
                // 显示录音ui
                showRecordingUI(true);
                // 显示录音提示语
                PromtHelper.voiceRecordingPromt(parentActivity);
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                try {
                    // The file name is built from "temp_" plus the current millis. That prefix is
                    // what the age-based cleanup in the constructor matches.
                    String voiceTempFile = SendVoiceHelper.getSendVoiceSavedDirHasSlash(parentActivity)
                            + SendVoiceHelper.constructVoiceFileName("temp_"+String.valueOf(System.currentTimeMillis()));
                    voiceRecorderWrapper.start(voiceTempFile);
                    return true;
                } catch (Exception e) {
                    Log.e(TAG, "开启录音时出错了：" + e.getMessage(), e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Only an explicit false means start failed. Then the timer is disarmed, the panel
                // hidden and the user asked to confirm.
                if (result != null && !result)
                {
                    stopMaxTimeDelayer();
                    // 隐藏录音ui
                    showRecordingUI(false);

                    // 提示用户
                    new AlertDialog.Builder(parentActivity).setTitle(R.string.general_prompt)
                            .setMessage(parentActivity.getString(R.string.chat_sendvoice_startup_recorder_faild))
                            .setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // 停止录音并删除录音文件、关闭掉录音界面
                                    stop(true);
                                    closeUI();
                                }
                            })
                            .show();
                }
            }
        }.execute();
    }

    /**
     * 结束录音.
     *
     *  @param isCancel true表示结束录音并删除录音文件，false表示仅结束录音
     *  @return 录音文件的绝对路径，停止出错或未在录音时为null
     */
    public String stop(boolean isCancel) {
        // Always hides the panel and resets the label to 0 ms, shown as "00:00", even when nothing
        // was recording and the result is null.
        String str = stopImpl(isCancel);

        // 隐藏录音ui
        showRecordingUI(false);
        // 刷新时长显示
        refreshDurationToUI(duraionFormatter, viewDuration, 0);

        return str;
    }

    /**
     * Disarms the max-time timer first, so it cannot fire after a manual stop. It returns null
     * when not recording or when the recorder's stop throws. On cancel it still returns the path
     * of the file it just tried to delete.
     */
    private String stopImpl(boolean isCancel) {
        // 为安全考虑，结束录音时确保停掉一分钟后将要自动结束录音的延时器
        stopMaxTimeDelayer();

        // 结束录音，并在需要的情况下清除录音文件
        if (voiceRecorderWrapper.isRecording())
        {
            String file = null;
            try {
                file = voiceRecorderWrapper.stop();
            } catch (Exception e) {
                // file is still null here, because the exception came from the assignment.
                Log.e(TAG, "停止录音时出错了：" + e.getMessage() + '(' + file + ')', e);
                return null;
            }
            if (isCancel) {
                try {
                    FileHelper.deleteFile(file);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            return file;
        }

        return null;
    }

    /**
     * 显示正在录音时的ui界面.
     *
     * @param visiable true表示显示，false表示关闭
     */
    private void showRecordingUI(boolean visiable) {
        // The rotating light effect is started on show and cleared on hide. The waveform animation
        // is only stopped here, since the volume callback starts it.
        if (visiable) {
            this.viewLightEfect.startAnimation(animLightEfect);
            animLightEfect.setInterpolator(new LinearInterpolator());
            this.layoutOfRecording.setVisibility(View.VISIBLE);
        } else {
            this.layoutOfRecording.setVisibility(View.GONE);
            recordView.stopAnim();//停止动画
            this.viewLightEfect.clearAnimation();
            animLightEfect.setInterpolator(null);
        }
    }

    /**
     * Each band is open at both ends, so a value exactly on a boundary matches no branch and
     * leaves the image as it was. For example, 350 selects record_animate_02, 200.0 changes
     * nothing, and 29000 selects record_animate_14.
     */
    public static void refreshVolumnAnimationToUI(ImageView img, double volumn) {
        // 音量变化动画
        if (volumn < 200.0) {
            img.setImageResource(R.drawable.record_animate_01);
        } else if (volumn > 200.0 && volumn < 400) {
            img.setImageResource(R.drawable.record_animate_02);
        } else if (volumn > 400.0 && volumn < 800) {
            img.setImageResource(R.drawable.record_animate_03);
        } else if (volumn > 800.0 && volumn < 1600) {
            img.setImageResource(R.drawable.record_animate_04);
        } else if (volumn > 1600.0 && volumn < 3200) {
            img.setImageResource(R.drawable.record_animate_05);
        } else if (volumn > 3200.0 && volumn < 5000) {
            img.setImageResource(R.drawable.record_animate_06);
        } else if (volumn > 5000.0 && volumn < 7000) {
            img.setImageResource(R.drawable.record_animate_07);
        } else if (volumn > 7000.0 && volumn < 10000.0) {
            img.setImageResource(R.drawable.record_animate_08);
        } else if (volumn > 10000.0 && volumn < 14000.0) {
            img.setImageResource(R.drawable.record_animate_09);
        } else if (volumn > 14000.0 && volumn < 17000.0) {
            img.setImageResource(R.drawable.record_animate_10);
        } else if (volumn > 17000.0 && volumn < 20000.0) {
            img.setImageResource(R.drawable.record_animate_11);
        } else if (volumn > 20000.0 && volumn < 24000.0) {
            img.setImageResource(R.drawable.record_animate_12);
        } else if (volumn > 24000.0 && volumn < 28000.0) {
            img.setImageResource(R.drawable.record_animate_13);
        } else if (volumn > 28000.0) {
            img.setImageResource(R.drawable.record_animate_14);
        }
    }


    /**
     * 关闭语音发送界面.
     */
    public abstract void closeUI();

    /**
     * 刷新语音时长到ui显示上.
     *
     * @param duraionFormatter
     * @param tv 显示时长的控件
     * @param duration 时长（毫秒）
     */
    public static void refreshDurationToUI(SimpleDateFormat duraionFormatter, TextView tv, long duration)
    {
        // The static formatter is "mm:ss" in GMT, so 75000 ms shows "01:15". Minutes wrap every
        // hour, so 3600000 ms shows "00:00".
        tv.setText(duraionFormatter.format(duration));
    }

    /**
     * 启动超过最大录音时间的自动识别延时器.
     */
    private void startupMaxTimeDelayer()
    {
        // Cancelling first keeps at most one timer pending when this is called again.
        stopMaxTimeDelayer();

        // Fires once, 60000 ms after this instance is created.
        delayedHandler = new DelayedHandler(60000)
        {
            @Override
            protected void fireRun()
            {
                // 停止录音
                final String tempVoiceFile = SendVoiceWrapper.this.stop(false);

                // 提示用户
                new com.selsatec.android.widget.alert.AlertDialog.Builder(parentActivity).setTitle(R.string.general_prompt)
                        .setMessage(parentActivity.getString(R.string.chat_playvoice_send_for_at_max_hint))
                        .setPositiveButton(R.string.chat_playvoice_send_for_at_max, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // 关闭语音发送界面
                                closeUI();
                                // 正式发送
                                sendVoiceImpl(tempVoiceFile, 60000);
                            }
                        })
                        .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // 关闭语音发送界面
                                closeUI();
                                // 仅仅停止录音，不执行发送
                                cancelRecording(false);
                            }
                        })
                        .show();
            }
        };
    }

    /**
     * 停止超过最大录音时间的自动识别延时器.
     */
    private void stopMaxTimeDelayer()
    {
        // Safe to call repeatedly. It does nothing when no timer is armed.
        if(delayedHandler != null)
        {
            delayedHandler.stop();
            delayedHandler = null;
        }
    }

}
