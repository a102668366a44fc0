/*
 * Runs the one-to-one voice call screen for both caller and callee. init picks between an
 * already-connected layout and a ringing layout. While ringing, a java.util.Timer posts a tick
 * every second to doActionHandler on the handler's thread, and after 61 ticks the call is torn
 * down unless blchaoshi has been set. Connecting, accepting or showing an error dialog sets
 * blchaoshi, and that flag is what cancels the timeout. Click handling routes accept, hang-up,
 * mute, speaker and minimize through the current CallSession. It keeps mic and speaker state on
 * the session so a later init can restore it.
 */
package com.renvovan.rainbowchat.webrtc.voip;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.BarUtils;
import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.EnumType;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.selsatec.android.widget.alert.AlertDialog;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.webrtc.socket.MyWebSocket;
import com.renvovan.rainbowchat.webrtc.utils.OSUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 1v1语音通话界面，呼叫方和接听方均由本类实现。
 */
public class FragmentAudio extends SingleCallFragment implements View.OnClickListener {
    private static final String TAG = FragmentAudio.class.getSimpleName();
    private ImageView muteImageView;
    private ImageView speakerImageView;
    private RelativeLayout rl_bg;
    private RelativeLayout rl_shijian;
    private LinearLayout ll_bottom;
    private LinearLayout ll_jy;
    private LinearLayout ll_mt;
    private LinearLayout ll_js;
    private boolean micEnabled = true;
    private boolean isSpeakerOn = false;
    /**
     * Count of one-second ticks since the ringing timer started; reset to 0 by stopTimer.
     */
    private int chaoshi = 0;
    private Timer mTimer;
    // 防止重复挂断
    private boolean hangupPending = true;
    // 防止重复接听
    private boolean acceptPending = true;

    /**
     * Cancels the timeout timer and clears the tick count, so a later setTimerTask starts counting
     * from zero again.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        chaoshi = 0;
    }

    /**
     * Receives the timer's ticks on the handler's thread, so the teardown below can touch views
     * and finish the activity. Example: the first tick arrives after 1 s and makes chaoshi 1, and
     * the 61st tick, about 61 s after start, is the first with chaoshi > 60.
     */
    private Handler doActionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                chaoshi++;
                // Once past the limit the timer is always stopped, but the call is only ended when
                // blchaoshi is still false, meaning no connect, accept or error dialog has
                // happened.
                if (chaoshi > 60) {
                    if (!blchaoshi) {
                        // Only the caller reports an unanswered call, using the room id held by
                        // the application object.
                        if(isOutgoing){
                            MyWebSocket.sendNoAnswer(MyApplication.getInstances().getRoomId());
                        }
                        CallSession currentSession = gEngineKit.getCurrentSession();
                        if (currentSession != null) {
                            //停止播放音乐.
                            currentSession.toggleMuteAudio(false);
                            Log.e(TAG, "endCall");
                            currentSession.shouldStopRing();
                            currentSession.setCallState(EnumType.CallState.Idle);
                            currentSession.setRoom("");
                        }
                        if (callSingleActivity != null) {
                            // Clearing the app-wide room id before finishing keeps a stale room
                            // from being used for the next call.
                            MyApplication.getInstances().setRoomId("");
                            callSingleActivity.finish();
                        }
                    }
                    stopTimer();
                }
            }
        }
    };

    private void setTimerTask() {
        // Guarded so a second call does not create a second timer that would double the tick rate.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // 需要做的事:发送消息
                    Message message = new Message();
                    message.what = 1;
                    doActionHandler.sendMessage(message);
                }
            }, 1000, 1000);// 1秒后开始调度，每1秒执行一次
        }
    }


    @Override
    int getLayout() {
        return R.layout.fragment_audio;
    }

    @Override
    public void initView(View main) {
        super.initView(main);
        muteImageView = (ImageView) main.findViewById(R.id.muteImageView);
        speakerImageView = (ImageView) main.findViewById(R.id.speakerImageView);
        rl_bg = (RelativeLayout) main.findViewById(R.id.rl_bg);
        rl_shijian = (RelativeLayout) main.findViewById(R.id.rl_shijian);
        ll_bottom = (LinearLayout) main.findViewById(R.id.ll_bottom);
        ll_jy = (LinearLayout) main.findViewById(R.id.ll_jy);
        ll_mt = (LinearLayout) main.findViewById(R.id.ll_mt);
        ll_js = (LinearLayout) main.findViewById(R.id.ll_js);
        // Minimize starts hidden and is only shown once the call is connected.
        minimizeImageView.setVisibility(View.GONE);
        outgoingHangupImageView.setOnClickListener(this);
        incomingHangupImageView.setOnClickListener(this);
        minimizeImageView.setOnClickListener(this);
        muteImageView.setOnClickListener(this);
        acceptImageView.setOnClickListener(this);
        speakerImageView.setOnClickListener(this);

        // On Android M and later, or on MIUI or Flyme, the minimize button is pushed below the
        // status bar. The work is posted to the parent so it runs after the view has been laid
        // out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || OSUtils.isMiui() || OSUtils.isFlyme()) {

            lytParent.post(() -> {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) minimizeImageView.getLayoutParams();
                params.topMargin = BarUtils.getStatusBarHeight();
                minimizeImageView.setLayoutParams(params);
            });
        }
    }

    @Override
    public void init() {
        super.init();
        // A session may already exist in the Connected state when the screen is rebuilt, for
        // example after returning from the floating view, so the state is read from it.
        CallSession currentSession = gEngineKit.getCurrentSession();
        if (currentSession != null) {
            currentState = currentSession.getState();
        }
        if (currentSession != null && currentState == EnumType.CallState.Connected) {
            currentSession.shouldStopRing();
            descTextView.setVisibility(View.GONE);
            outgoingActionContainer.setVisibility(View.VISIBLE);
            durationTextView.setVisibility(View.VISIBLE);
            minimizeImageView.setVisibility(View.VISIBLE);
            // Set before the connected layout is shown, so the ringing timeout cannot end a call
            // that is already up.
            blchaoshi = true;
            descTextView.setVisibility(View.GONE);
            rl_bg.setBackgroundResource(R.color.yybg);
            rl_shijian.setVisibility(View.VISIBLE);
            ll_jy.setVisibility(View.VISIBLE);
            ll_mt.setVisibility(View.VISIBLE);
            ll_bottom.setBackgroundResource(R.drawable.yibanyuanjiaos);
            ll_js.setGravity(Gravity.LEFT);
            // Starts the duration display right away, because didConnected will not fire again for
            // a call that is already connected.
            startRefreshTime();
            // 恢复音频和扬声器的状态
            micEnabled = currentSession.isMicEnabled();
            isSpeakerOn = currentSession.isSpeakerOn();
            speakerImageView.setSelected(isSpeakerOn);
            if (micEnabled) {
                muteImageView.setImageResource(R.drawable.mkfk);
            } else {
                muteImageView.setImageResource(R.drawable.av_mute);
            }
        } else {
            // Ringing path: starts the 61-second no-answer timeout and pushes the default mic
            // state (enabled) into the session.
            setTimerTask();
            if (currentSession != null) {
                currentSession.toggleMuteAudio(micEnabled);
                currentSession.setMicEnabled(micEnabled);
            }
            // The caller sees a waiting text with only the hang-up controls, and the callee sees
            // the accept and decline row.
            if (isOutgoing) {
                descTextView.setText(R.string.wait_invitation);
                outgoingActionContainer.setVisibility(View.VISIBLE);
                incomingActionContainer.setVisibility(View.GONE);
            } else {

                descTextView.setText(R.string.invitation_come);
                outgoingActionContainer.setVisibility(View.GONE);
                incomingActionContainer.setVisibility(View.VISIBLE);
            }
        }
        // When the activity's offlinertc is 1, the session joins its room straight away as the
        // local user, without waiting for the accept button.
        if (callSingleActivity.offlinertc == 1) {
            CallSession currentSession1 = gEngineKit.getCurrentSession();
            if (currentSession1 != null) {
                currentSession1.joinHome(currentSession1.getRoomId(), MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), false);
            }
        }
    }

    @Override
    public void extracted() {
        // Built on the UI thread because the dialog is shown from a caller that may be on another
        // thread.
        callSingleActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Suppresses the ringing timeout so it does not finish the activity while the
                // dialog is open.
                blchaoshi = true;
                // The text joins two strings into one message, and the OK and Cancel buttons run
                // the same teardown: stop the ring, set the session to Idle, finish the activity.
                new AlertDialog.Builder(callSingleActivity)
                        .setTitle(callSingleActivity.getString(R.string.general_tip))
                        .setMessage(callSingleActivity.getString(R.string.rtc_hmd) + callSingleActivity.getString(R.string.voice_call))
                        .setPositiveButton(callSingleActivity.getString(R.string.general_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (gEngineKit.getCurrentSession() != null) {
                                    //停止播放音乐.
                                    Log.e(TAG, "endCall");
                                    SkyEngineKit.Instance().getCurrentSession().shouldStopRing();
                                    SkyEngineKit.Instance().getCurrentSession().setCallState(EnumType.CallState.Idle);
                                }
                                if (callSingleActivity != null) {

                                    callSingleActivity.finish();
                                }

                            }
                        })
                        .setNegativeButton(callSingleActivity.getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (gEngineKit.getCurrentSession() != null) {
                                    //停止播放音乐.
                                    Log.e(TAG, "endCall");
                                    SkyEngineKit.Instance().getCurrentSession().shouldStopRing();
                                    SkyEngineKit.Instance().getCurrentSession().setCallState(EnumType.CallState.Idle);
                                }
                                if (callSingleActivity != null) {
                                    callSingleActivity.finish();
                                }
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void extracted1() {
        callSingleActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same pattern as extracted but with a single acknowledge button, used for a call
                // error.
                blchaoshi = true;
                new AlertDialog.Builder(callSingleActivity)
                        .setTitle(callSingleActivity.getString(R.string.general_tip))
                        .setMessage(callSingleActivity.getString(R.string.rtc_error))
                        .setPositiveButton(callSingleActivity.getString(R.string.general_got_it), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (gEngineKit.getCurrentSession() != null) {
                                    //停止播放音乐.
                                    Log.e(TAG, "endCall");
                                    SkyEngineKit.Instance().getCurrentSession().shouldStopRing();
                                    SkyEngineKit.Instance().getCurrentSession().setCallState(EnumType.CallState.Idle);
                                }
                                if (callSingleActivity != null) {
                                    callSingleActivity.finish();
                                }

                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void didChangeState(EnumType.CallState callState) {
        // Recorded before the UI hop so currentState is updated even if the runnable runs later.
        this.currentState = callState;
        runOnUiThread(() -> {
            if (callState == EnumType.CallState.Connected) {
                //停止消息。
                handler.removeMessages(1);
                incomingActionContainer.setVisibility(View.GONE);
                outgoingActionContainer.setVisibility(View.VISIBLE);
                minimizeImageView.setVisibility(View.VISIBLE);
                descTextView.setVisibility(View.GONE);
                rl_bg.setBackgroundResource(R.color.yybg);
                ll_jy.setVisibility(View.VISIBLE);
                ll_mt.setVisibility(View.VISIBLE);
                ll_js.setGravity(Gravity.LEFT);
                ll_bottom.setBackgroundResource(R.drawable.yibanyuanjiaos);
                blchaoshi = true;

            }
        });
    }

    @Override
    public void didConnected(String userId) {
        // The peer's id is not used; connection only marks the timeout as handled and starts the
        // duration display on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                blchaoshi = true;
                startRefreshTime();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.acceptImageView) {
            // Set outside the acceptPending check, so even a repeated tap keeps the timeout from
            // ending the call.
            blchaoshi = true;

            //接听语音通话
            if (acceptPending) {
                acceptPending = false;


                CallSession currentSession = gEngineKit.getCurrentSession();
                if (currentSession != null) {

                    // Sends the socket notice, then joins the session's room as the local user.
                    MyWebSocket.sendYICAOZUO(currentSession.getRoomId(), MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), false);
                    currentSession.joinHome(currentSession.getRoomId(), MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), false);
                }
            }
            // The ringtone player is static on VoipReceiver and may be null when no ring was
            // started, so it is checked first.
            if (VoipReceiver.ringPlayer != null) {
                VoipReceiver.ringPlayer.stop();
            }
        }


        if (id == R.id.incomingHangupImageView || id == R.id.outgoingHangupImageView) {

            if (hangupPending) {
                hangupPending = false;

                CallSession currentSession = gEngineKit.getCurrentSession();
                if (currentSession != null) {


                    // Audio is turned off and the other side is notified over the socket before
                    // the engine ends the call.
                    currentSession.toggleMuteAudio(false);
                    MyWebSocket.sendYICAOZUO(currentSession.getRoomId(), MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), false);
                    Log.e(TAG, "endCall");
                    SkyEngineKit.Instance().endCall();

                }
                // Cleared even when there is no session, so the app-wide room id never outlives a
                // hang-up.
                MyApplication.getInstances().setRoomId("");
            }
            if (VoipReceiver.ringPlayer != null) {
                VoipReceiver.ringPlayer.stop();
            }
        }

        if (id == R.id.muteImageView) {//静音
            CallSession currentSession = gEngineKit.getCurrentSession();
            // Mute only acts on a live session; in Idle the tap does nothing.
            if (currentSession != null && currentSession.getState() != EnumType.CallState.Idle) {
                // toggleMuteAudio is given the target state and its boolean result decides whether
                // micEnabled flips. If it returns false, the icon is redrawn for the unchanged
                // state.
                if (currentSession.toggleMuteAudio(!micEnabled)) {
                    micEnabled = !micEnabled;
                }
                if (micEnabled) {

                    muteImageView.setImageResource(R.drawable.mkfk);

                } else {
                    muteImageView.setImageResource(R.drawable.av_mute);

                }
                // Stored on the session so init can restore the button after the screen is
                // rebuilt.
                currentSession.setMicEnabled(micEnabled);
            }
        }

        if (id == R.id.speakerImageView) {
            CallSession currentSession = gEngineKit.getCurrentSession();
            if (currentSession != null && currentSession.getState() != EnumType.CallState.Idle) {
                // Same rule as mute: isSpeakerOn flips only when toggleSpeaker reports success,
                // and the selected state follows the field.
                if (currentSession.toggleSpeaker(!isSpeakerOn)) {
                    isSpeakerOn = !isSpeakerOn;
                }
                speakerImageView.setSelected(isSpeakerOn);
                currentSession.setSpeakerOn(isSpeakerOn);
            }
        }


        // 最小化通话界面
        if (id == R.id.minimizeImageView) {
            if (callSingleActivity != null) {
                // The application flag is set before the floating view is shown.
                MyApplication.getInstances().setDlsfxp(true);
                callSingleActivity.showFloatingView();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its TimerTask stops posting ticks to doActionHandler after the
        // fragment is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
