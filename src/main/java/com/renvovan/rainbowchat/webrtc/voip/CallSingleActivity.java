/*
 * Runs a one-to-one call. openActivity packs the target, direction, mode and flags into an intent;
 * onCreate starts a new session for a new outgoing call, attaches this activity as the session's
 * callback and shows the voice or video fragment that matches the session. Session callbacks are
 * forwarded to the static currentFragment; call end, mode change and a broadcast from another
 * device end or rebuild the screen. showFloatingView hands the call to FloatingVoipService and
 * sets inFloatingWindow, so onDestroy leaves the session callback in place; otherwise onDestroy
 * detaches it and clears the static references.
 */
package com.renvovan.rainbowchat.webrtc.voip;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.EnumType;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.selsatec.android.widget.BaseActivity;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.SocketIoManger;

import java.util.UUID;

/**
 * The one-to-one call screen: rings out or in, then holds FragmentAudio or FragmentVideo and passes them
 * the session's events.
 */
public class CallSingleActivity extends BaseActivity implements CallSession.CallSessionCallback {
    /**
     * Static, so the session callbacks below reach whatever fragment is registered; they are
     * dropped while it is null, and onDestroy clears it.
     */
    public static SingleCallFragment currentFragment;
    public int offlinertc;
    private SkyEngineKit gEngineKit;
    private String targetId;
    private String inviteUserName;
    private boolean isOutgoing;
    private boolean isAudioOnly;
    /**
     * Set only when the call moves to the floating window, so onDestroy keeps the session's
     * callback attached.
     */
    private boolean inFloatingWindow = false;

    /**
     * @param isReopen   true when the screen comes back for a call that already has its session
     * @param offlinertc 1 when the call was accepted outside this screen, which then joins at once
     */
    public static void openActivity(Context context, String targetId, boolean isOutgoing, String inviteUserName,
                                    boolean isAudioOnly, boolean isReopen, int offlinertc) {
        Intent voip = new Intent(context, CallSingleActivity.class);
        voip.putExtra(SocketIoManger.EXTRA_TARGET, targetId);
        voip.putExtra(SocketIoManger.EXTRA_MO, isOutgoing);
        voip.putExtra(SocketIoManger.EXTRA_AUDIO_ONLY, isAudioOnly);
        voip.putExtra("inviteUserName", inviteUserName);
        voip.putExtra("isReopen", isReopen);
        voip.putExtra("offlinertc", offlinertc);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            voip.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(voip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on, turns it on and shows the call above the lock screen, so an
        // incoming call is visible on a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_single_call);
        // A stored intent means a floating call window is running: it is stopped and forgotten,
        // with the click-close flag set first, because this screen now shows the call.
        if (MyApplication.getInstances().getIntent() != null) {
            MyApplication.getInstances().setClickClose(true);
            stopService(MyApplication.getInstances().getIntent());
            MyApplication.getInstances().setIntent(null);
        }
        // Registered before any early finish below, because onDestroy always unregisters it and
        // would throw for a receiver that was never registered.
        registerReceiver(broadcastReceiverYicaozuo, new IntentFilter("yicaozuortc"));

        Intent intent = getIntent();
        targetId = intent.getStringExtra(SocketIoManger.EXTRA_TARGET);
        isOutgoing = intent.getBooleanExtra(SocketIoManger.EXTRA_MO, false);
        isAudioOnly = intent.getBooleanExtra(SocketIoManger.EXTRA_AUDIO_ONLY, false);
        inviteUserName = intent.getStringExtra("inviteUserName");
        // 2 when the extra is missing.
        offlinertc = intent.getIntExtra("offlinertc", 2);
        SingleCallFragment.callSingleActivity = this;

        SkyEngineKit.init(new VoipEvent());
        gEngineKit = SkyEngineKit.Instance();
        // Only a new outgoing call creates a session, with a random UUID as its room; incoming and
        // reopened calls use the session that already exists.
        if (isOutgoing && !intent.getBooleanExtra("isReopen", false)) {
            if (!gEngineKit.startOutCall(getApplicationContext(), UUID.randomUUID().toString(), targetId, isAudioOnly)) {
                finish();
                return;
            }
        }
        CallSession session = gEngineKit.getCurrentSession();
        if (session == null) {
            finish();
            return;
        }
        // The session's mode replaces the intent extra, so a call already switched to voice
        // reopens with the voice fragment.
        isAudioOnly = session.isAudioOnly();
        // The callback is attached before the fragment is shown, so no session event arrives while
        // the activity is not yet registered.
        session.setSessionCallback(this);
        showFragment();
    }

    private void showFragment() {
        SingleCallFragment fragment = isAudioOnly ? new FragmentAudio() : new FragmentVideo();
        // commitAllowingStateLoss lets the fragment be replaced even after the state is saved, as
        // can happen when didChangeMode runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.single_call_container, fragment).commitAllowingStateLoss();
    }

    public SkyEngineKit getEngineKit() {
        return gEngineKit;
    }

    public boolean isOutgoing() {
        return isOutgoing;
    }

    public String getInviteUserName() {
        return inviteUserName;
    }

    /**
     * Leaves the call running in a small floating window.
     */
    public void showFloatingView() {
        // On Android 6.0 and later without overlay permission, it tries to enable it; if that
        // fails, it opens the permission settings and returns, leaving the call on this screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !SettingsCompat.canDrawOverlays(this)) {
            SettingsCompat.setDrawOverlays(this, true);
            if (!SettingsCompat.canDrawOverlays(this)) {
                Toast.makeText(this, "需要悬浮窗权限", Toast.LENGTH_LONG).show();
                SettingsCompat.manageDrawOverlays(this);
                return;
            }
        }
        Intent intent = new Intent(this, FloatingVoipService.class);
        intent.putExtra(SocketIoManger.EXTRA_TARGET, targetId);
        intent.putExtra(SocketIoManger.EXTRA_AUDIO_ONLY, isAudioOnly);
        intent.putExtra(SocketIoManger.EXTRA_MO, isOutgoing);
        intent.putExtra("inviteUserName", inviteUserName);
        // Stored in the application so the next onCreate can stop this service and take the call
        // back.
        MyApplication.getInstances().setIntent(intent);
        startService(intent);
        // Set before finish, because finish leads to onDestroy, which checks the flag.
        inFloatingWindow = true;
        finish();
    }

    @Override
    public void didCallEndWithReason(EnumType.CallEndReason reason) {
        // Runs on the UI thread because it shows a toast and finishes the activity; only Busy gets
        // a message, and the room id is cleared for every reason.
        runOnUiThread(() -> {
            if (reason == EnumType.CallEndReason.Busy) {
                Toast.makeText(this, R.string.the_other_party_is_busy, Toast.LENGTH_SHORT).show();
            }
            MyApplication.getInstances().setRoomId("");
            finish();
        });
    }

    @Override
    public void didChangeState(EnumType.CallState state) {
        // These forwarders call the fragment on the caller's thread without switching threads.
        if (currentFragment != null) currentFragment.didChangeState(state);
    }

    /**
     * A video call switched to voice: the voice screen takes over.
     */
    @Override
    public void didChangeMode(boolean isAudio) {
        runOnUiThread(() -> {
            // Only a switch from video to voice replaces the fragment; a switch to video, or a
            // repeat while already voice-only, does nothing.
            if (isAudio && !isAudioOnly) {
                isAudioOnly = true;
                showFragment();
            }
        });
    }

    @Override
    public void didCreateLocalVideoTrack() {
        if (currentFragment != null) currentFragment.didCreateLocalVideoTrack();
    }

    @Override
    public void didReceiveRemoteVideoTrack(String userId) {
        if (currentFragment != null) currentFragment.didReceiveRemoteVideoTrack(userId);
    }

    @Override
    public void didUserLeave(String userId) {
        if (currentFragment != null) currentFragment.didUserLeave(userId);
    }

    @Override
    public void didError(String error) {
        if (currentFragment != null) currentFragment.didError(error);
    }

    @Override
    public void didDisconnected(String userId) {
        if (currentFragment != null) currentFragment.didDisconnected(userId);
    }

    @Override
    public void didConnected(String userId) {
        if (currentFragment != null) currentFragment.didConnected(userId);
    }

    @Override
    public void didFiled(String userId) {
        if (currentFragment != null) currentFragment.didFiled(userId);
    }

    @Override
    public void didClose(String userId) {
        if (currentFragment != null) currentFragment.didClose(userId);
    }

    /**
     * The call was answered or ended on another of my devices.
     */
    BroadcastReceiver broadcastReceiverYicaozuo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The local session is released with Hangup before the screen closes.
            CallSession session = gEngineKit.getCurrentSession();
            if (session != null) {
                session.release(EnumType.CallEndReason.Hangup);
            }
            finish();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key, so the screen closes only through call end, the floating window
        // or the broadcast receiver.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiverYicaozuo);
        if (!inFloatingWindow && gEngineKit != null && gEngineKit.getCurrentSession() != null) {
            // Detaches this activity from the session so callbacks no longer reach a destroyed
            // screen; skipped for the floating window, which keeps the call running.
            gEngineKit.getCurrentSession().setSessionCallback(null);
        }
        currentFragment = null;
        // A newer instance's onCreate may already have set the reference, so it is cleared only if
        // it still points to this one.
        if (SingleCallFragment.callSingleActivity == this) {
            SingleCallFragment.callSingleActivity = null;
        }
        super.onDestroy();
    }
}
