/*
 * Records a voice message as soon as the screen opens, shows its loudness and elapsed time, and
 * either hands the recorded file to SendVoiceProcessor or deletes it. onCreate reads the intent
 * extras, builds the views, creates a VoiceRecorder subclass whose callbacks drive the volume
 * image, the duration text and the static RecordViewLine.sound level, wires the two buttons,
 * starts a background sweep of old temp files and then calls start(). When the displayed duration
 * reaches 00:01, a DelayedHandler built with 60000 is armed; its fireRun stops recording and asks
 * whether to send. start, stop and stopImpl share the recorder and the delayedHandler field.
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
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.file.FileHelper;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceWrapper;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class SoundActivity extends Activity {
    private static final String TAG = SoundActivity.class.getSimpleName();
    /**
     * Set to this in onCreate and used wherever a Context or Activity is needed, including inside
     * the anonymous classes.
     */
    private Activity parentActivity = null;

    /**
     * friendUid, usedFor and type come from the launching intent and are passed unchanged to every
     * SendVoiceProcessor built here.
     */
    private String friendUid = null;

    /**
     * The "" start value is replaced in onCreate by getStringExtra, which gives null when the
     * intent has no "usedFor" extra.
     */
    private String usedFor = "";

    private ViewGroup layoutOfRecording = null;

    private Animation animLightEfect = null;

    private ImageView viewVolumn = null;

    private ImageView viewLightEfect = null;

    private TextView viewDuration = null;

    private View layoutSend = null;

    private Button btnCancel = null;

    private VoiceRecorder voiceRecorderWrapper = null;

    /**
     * Holds the armed max-time handler, or null when none is armed; stopMaxTimeDelayer is the only
     * place that clears it.
     */
    private DelayedHandler delayedHandler = null;
    private int type;

    private RecordViewLine recordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);

        this.parentActivity = this;
        this.friendUid = this.getIntent().getStringExtra("friendUid");
        this.usedFor = this.getIntent().getStringExtra("usedFor");
        this.type = this.getIntent().getIntExtra("type", 0);

        initViews();
        initVoiceRecorderWrapper();
        initListeners();

        // Runs the cleanup off the main thread with a one-hour limit (60 * 60 * 1000 = 3,600,000
        // ms) and the same "temp_" prefix that start() uses for new recordings.
        tryClearOldFilesAsync(this.parentActivity, 60 * 60 * 1000, "temp_");

        // 界面创建后立即开始录音
        this.start();
    }


    /**
     * Wraps tryClearOldFiles in an AsyncTask so file listing and deletion stay off the UI thread;
     * the result is ignored.
     */
    public static void tryClearOldFilesAsync(Context context, final long MAX_TIME_FOR_OLD_VOICE_FILE, final String prefix) {
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                tryClearOldFiles(context, MAX_TIME_FOR_OLD_VOICE_FILE, prefix);
                return null;
            }
        }.execute();
    }

    /**
     * Deletes files in the send-voice directory whose names start with prefix and whose last
     * change is at least MAX_TIME_FOR_OLD_VOICE_FILE ms old. With a limit of 3,600,000, a file
     * changed 90 minutes ago gives fileTime 5,400,000 and is deleted, while one changed 30 minutes
     * ago gives 1,800,000 and is kept. Any exception is caught and logged, so a failed sweep never
     * reaches the caller.
     */
    public static void tryClearOldFiles(Context context, long MAX_TIME_FOR_OLD_VOICE_FILE, String prefix) {
        try {
            File voiceSavedDir = new File(SendVoiceHelper.getSendVoiceSavedDir(context));
            if (voiceSavedDir.exists()) {
                File[] tempVoiceFiles = voiceSavedDir.listFiles(new SendVoiceWrapper.TempVoiceFilter(prefix));
                // listFiles returns null when the directory can't be read, so the null check
                // guards the loop.
                if (tempVoiceFiles != null && tempVoiceFiles.length > 0) {
                    for (File f : tempVoiceFiles) {
                        if (f.isFile() && f.exists()) {
                            long fileTime = System.currentTimeMillis() - f.lastModified();
                            if (fileTime >= MAX_TIME_FOR_OLD_VOICE_FILE) {
                                Log.d(TAG, "文件" + f.getAbsolutePath() + "距今已" + fileTime + "毫秒(超过了最大生存期" + MAX_TIME_FOR_OLD_VOICE_FILE + ")了，即将被删除！");
                                f.delete();
                            } else {
                                Log.d(TAG, "文件" + f.getAbsolutePath() + "距今只有" + fileTime + "毫秒(没有超过最大生存期" + MAX_TIME_FOR_OLD_VOICE_FILE + ")，无需被删除.");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "清理目录" + SendVoiceHelper.getSendVoiceSavedDir(context) + "下的临时语音文件时出错了，" + e.getMessage(), e);
        }
    }

    /**
     * The volume thresholds below match those in refreshVolumnAnimationToUI, so the drawable index
     * and the RecordViewLine level move together. For example, a volume of 3000 lands in the 1600
     * to 3200 branch, giving sound 4 here and record_animate_05 there.
     */
    protected void initVoiceRecorderWrapper() {
        this.voiceRecorderWrapper = new VoiceRecorder(parentActivity) {
            @Override
            protected void volumnCaptured(double volumn) {
                refreshVolumnAnimationToUI(viewVolumn, volumn);
                if (volumn < 200.0) {
                    // RecordViewLine.sound is static, so it carries the level from this recorder
                    // callback to the view, and onDestroy sets it back to 0.
                    RecordViewLine.sound = 0;
                } else if (volumn > 200.0 && volumn < 400) {
                    RecordViewLine.sound = 1;
                } else if (volumn > 400.0 && volumn < 800) {
                    RecordViewLine.sound = 2;
                } else if (volumn > 800.0 && volumn < 1600) {
                    RecordViewLine.sound = 3;
                } else if (volumn > 1600.0 && volumn < 3200) {
                    RecordViewLine.sound = 4;
                } else if (volumn > 3200.0 && volumn < 5000) {
                    RecordViewLine.sound = 5;
                } else if (volumn > 5000.0 && volumn < 7000) {
                    RecordViewLine.sound = 6;
                } else if (volumn > 7000.0 && volumn < 10000) {
                    RecordViewLine.sound = 7;
                } else if (volumn > 10000.0 && volumn < 14000) {
                    RecordViewLine.sound = 8;
                } else if (volumn > 14000.0 && volumn < 17000) {
                    RecordViewLine.sound = 9;
                } else if (volumn > 17000.0 && volumn < 20000) {
                    RecordViewLine.sound = 10;
                } else if (volumn > 20000.0 && volumn < 24000) {
                    RecordViewLine.sound = 11;
                } else if (volumn > 24000.0 && volumn < 28000) {
                    RecordViewLine.sound = 12;
                } else if (volumn > 28000.0) {
                    RecordViewLine.sound = 13;
                }
                Log.e(TAG, "音量:" + volumn);
            }

            @Override
            protected void durationChanged(long duration) {
                refreshDurationToUI(duraionFormatter, viewDuration, duration);
                String durationStr = duraionFormatter.format(duration);
                Log.d(TAG, durationStr + "语音时长");
                if (durationStr.equals("00:01")) {
                    startupMaxTimeDelayer();
                }
            }
        };
    }

    /**
     * recordView starts animating here once; showRecordingUI(false) stops it, and
     * showRecordingUI(true) does not restart it.
     */
    protected void initViews() {
        this.layoutOfRecording = (ViewGroup) this.findViewById(R.id.chatting_list_view_record_frame_llRecording);
        this.animLightEfect = AnimationUtils.loadAnimation(parentActivity, R.anim.chatting_list_view_voice_recording_light_rotate);

        this.layoutSend = this.findViewById(R.id.chatting_list_view_record_frame_llSend);

        this.viewVolumn = (ImageView) this.findViewById(R.id.chatting_list_view_record_frame_viewVolumn);
        this.viewLightEfect = (ImageView) this.findViewById(R.id.chatting_list_view_record_frame_viewLightEfect);
        this.viewDuration = (TextView) this.findViewById(R.id.chatting_list_view_record_frame_viewDuration);
        this.btnCancel = (Button) this.findViewById(R.id.chatting_list_view_record_frame_btnCalcel);

        recordView = (RecordViewLine) findViewById(R.id.recordView);
        recordView.startAnim();
    }

    protected void initListeners() {
        // Sending and cancelling both close the screen right after the recorder has been stopped.
        layoutSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVoice();
                finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRecording(true);
                finish();
            }
        });
    }

    /**
     * 发送语音提示信息到好友.
     */
    public void sendVoice() {
        // stop(false) keeps the file on disk so it can be sent; the returned path is null if
        // nothing was recording or stopping failed.
        String tempVoicePath = this.stop(false);

        sendVoiceImpl(tempVoicePath);
    }

    /**
     * 发送提示信息到好友信息具体实现。
     */
    private void sendVoiceImpl(String tempVoicePath) {
        if (tempVoicePath != null) {
            new SendVoiceProcessor(this.parentActivity, this.usedFor, this.friendUid, tempVoicePath, this.voiceRecorderWrapper.getDuration(), this.type).doSend();
        } else {
            Toast.makeText(parentActivity, parentActivity.getString(R.string.chat_sendvoice_voice_file_invalid), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Overload for the max-time dialog, which passes a fixed duration instead of reading the
     * recorder.
     */
    private void sendVoiceImpl(String tempVoicePath, long duration) {
        if (tempVoicePath != null) {
            new SendVoiceProcessor(this.parentActivity, this.usedFor, this.friendUid, tempVoicePath, duration, this.type).doSend();
        } else {
            WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.chat_sendvoice_voice_file_invalid), WidgetUtils.ToastType.WARN);
        }
    }

    /**
     * With false nothing is done: on the max-time path, fireRun has already called stop(false), so
     * the temp file stays until a later cleanup sweep removes it.
     */
    private void cancelRecording(boolean needRestoreUI) {
        if (needRestoreUI)
            this.stop(true);
    }

    /**
     * 开启了录音功能.
     */
    public void start() {
        // onPreExecute and onPostExecute run on the UI thread and touch views, and only the
        // recorder start runs in the background.
        new AsyncTask<Object, Boolean, Boolean>() {
            @Override
            protected void onPreExecute() {
                // Stops any recording still in progress without deleting its file before the
                // duration is reset for the new one.
                stopImpl(false);

                voiceRecorderWrapper.resetDuration();
                refreshDurationToUI(duraionFormatter, viewDuration, voiceRecorderWrapper.getDuration());
                showRecordingUI(true);

                PromtHelper.voiceRecordingPromt(parentActivity);
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                try {
                    // The "temp_" + current millis name is what tryClearOldFiles matches with its
                    // prefix filter.
                    String tempVoicePath = SendVoiceHelper.getSendVoiceSavedDirHasSlash(parentActivity) + SendVoiceHelper.constructVoiceFileName("temp_" + System.currentTimeMillis());
                    voiceRecorderWrapper.start(tempVoicePath);
                } catch (Exception e) {
                    Log.e(TAG, "开启录音时出错了：" + e.getMessage());
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // 如果语音启动没有成功那一定是在上面就出了异常了
                if (result != null && !result) {
                    stopMaxTimeDelayer();
                    showRecordingUI(false);

                    new AlertDialog.Builder(parentActivity).setTitle(R.string.general_prompt)
                            .setMessage(parentActivity.getString(R.string.chat_sendvoice_startup_recorder_faild))
                            .setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    stop(true);
                                }
                            }).show();
                }
            }
        }.execute();
    }

    /**
     * Hides the recording UI and shows 00:00 after stopping. With true, the file is deleted, but
     * its now-stale path is still returned.
     */
    public String stop(boolean needRestoreUI) {
        String stopedPath = stopImpl(needRestoreUI);
        showRecordingUI(false);
        refreshDurationToUI(duraionFormatter, viewDuration, 0);

        return stopedPath;
    }

    private String stopImpl(boolean needRestoreUI) {
        // Disarms the max-time handler first, so a handler armed for this recording can't fire
        // after a manual stop or a new start.
        stopMaxTimeDelayer();

        String stopedPath = null;
        if (this.voiceRecorderWrapper.isRecording()) {
            try {
                stopedPath = this.voiceRecorderWrapper.stop();

                if (needRestoreUI) {
                    // Deletion has its own try block so a delete failure is logged without losing
                    // the returned path.
                    try {
                        FileHelper.deleteFile(stopedPath);
                    } catch (Exception e2) {
                        Log.e(TAG, e2.getMessage(), e2);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "停止录音时出错了：" + e.getMessage() + "(" + stopedPath + ")", e);
            }
        }

        return stopedPath;
    }

    private void showRecordingUI(boolean show) {
        if (show) {
            this.viewLightEfect.startAnimation(this.animLightEfect);
            // The linear interpolator is set after startAnimation on the shared animation object,
            // and it is cleared to null when the UI hides.
            this.animLightEfect.setInterpolator(new LinearInterpolator());

            this.layoutOfRecording.setVisibility(View.VISIBLE);
        } else {
            this.layoutOfRecording.setVisibility(View.GONE);

            recordView.stopAnim();
            this.viewLightEfect.clearAnimation();
            this.animLightEfect.setInterpolator(null);
        }
    }

    /**
     * Maps a volume reading to one of 14 level drawables by range; a reading under 200 shows
     * record_animate_01, and one above 28000 shows record_animate_14.
     */
    public static void refreshVolumnAnimationToUI(ImageView viewVolumn, double volumn) {
        if (volumn < 200.0) {
            viewVolumn.setImageResource(R.drawable.record_animate_01);
        } else if (volumn > 200.0 && volumn < 400) {
            viewVolumn.setImageResource(R.drawable.record_animate_02);
        } else if (volumn > 400.0 && volumn < 800) {
            viewVolumn.setImageResource(R.drawable.record_animate_03);
        } else if (volumn > 800.0 && volumn < 1600) {
            viewVolumn.setImageResource(R.drawable.record_animate_04);
        } else if (volumn > 1600.0 && volumn < 3200) {
            viewVolumn.setImageResource(R.drawable.record_animate_05);
        } else if (volumn > 3200.0 && volumn < 5000) {
            viewVolumn.setImageResource(R.drawable.record_animate_06);
        } else if (volumn > 5000.0 && volumn < 7000) {
            viewVolumn.setImageResource(R.drawable.record_animate_07);
        } else if (volumn > 7000.0 && volumn < 10000) {
            viewVolumn.setImageResource(R.drawable.record_animate_08);
        } else if (volumn > 10000.0 && volumn < 14000) {
            viewVolumn.setImageResource(R.drawable.record_animate_09);
        } else if (volumn > 14000.0 && volumn < 17000) {
            viewVolumn.setImageResource(R.drawable.record_animate_10);
        } else if (volumn > 17000.0 && volumn < 20000) {
            viewVolumn.setImageResource(R.drawable.record_animate_11);
        } else if (volumn > 20000.0 && volumn < 24000) {
            viewVolumn.setImageResource(R.drawable.record_animate_12);
        } else if (volumn > 24000.0 && volumn < 28000) {
            viewVolumn.setImageResource(R.drawable.record_animate_13);
        } else if (volumn > 28000.0) {
            viewVolumn.setImageResource(R.drawable.record_animate_14);
        }
    }

    /**
     * Formats a millisecond count through the shared formatter; for example, 65000 ms shows as
     * "01:05".
     */
    public static void refreshDurationToUI(SimpleDateFormat duraionFormatter, TextView viewDuration, long duration) {
        viewDuration.setText(duraionFormatter.format(duration));
    }

    /**
     * Static and shared by every caller of refreshDurationToUI and by durationChanged; "mm" keeps
     * only the minutes within an hour.
     */
    public static final SimpleDateFormat duraionFormatter = new SimpleDateFormat("mm:ss");// minute:second

    static {
        // Setting UTC makes the millisecond count format as elapsed time. The device zone could
        // shift the minutes when its offset isn't a whole number of hours.
        duraionFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * When fireRun runs, it stops recording with the file kept, then shows a dialog: send posts
     * the file with a fixed duration of 60000 and closes the screen, and cancel just closes it.
     */
    private void startupMaxTimeDelayer() {
        stopMaxTimeDelayer();
        delayedHandler = new DelayedHandler(60000) {
            @Override
            protected void fireRun() {
                final String tempVoicePath = SoundActivity.this.stop(false);
                new AlertDialog.Builder(SoundActivity.this).setTitle(R.string.general_prompt)
                        .setMessage(parentActivity
                                .getString(R.string.chat_playvoice_send_for_at_max_hint))
                        .setPositiveButton(R.string.chat_playvoice_send_for_at_max, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendVoiceImpl(tempVoicePath, 60000L);
                                finish();
                            }
                        }).
                        setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelRecording(false);
                                finish();
                            }
                        }).show();
            }
        };
    }

    /**
     * Safe to call repeatedly; it stops and drops the handler only when one is armed.
     */
    private void stopMaxTimeDelayer() {
        if (delayedHandler != null) {
            delayedHandler.stop();
            delayedHandler = null;
        }
    }

    /**
     * onResume and onPause are passed on to recordView so its drawing follows the activity
     * lifecycle.
     */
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

        recordView.stopAnim();
        recordView.clearDraw();
        // Resetting the static level keeps the next SoundActivity from starting with this one's
        // last volume.
        RecordViewLine.sound = 0;
        // Stops a recording still running when the screen goes away and keeps its file; after send
        // or cancel, the recorder has already stopped, so this returns null.
        stop(false);
    }

    /**
     * Accepts file names that begin with the given prefix; a null name is rejected, and prefix
     * must be non-null because startsWith throws on null.
     */
    public static class TempVoiceFilter implements FilenameFilter {
        // 临时语音文件的前缀
        private String prefix = null;

        public TempVoiceFilter(String prefix) {
            this.prefix = prefix;
        }

        public boolean isTemp(String filename) {
            return filename != null && filename.startsWith(this.prefix);
        }

        @Override
        public boolean accept(File dir, String filename) {
            return this.isTemp(filename);
        }
    }
}
