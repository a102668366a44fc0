/*
 * Shows a tappable call-duration chip over other apps while the service runs, and removes it when
 * the service is destroyed. onStartCommand adds the chip once per service instance and keeps the
 * WindowManager it used, so onDestroy can remove the chip from that same manager. Tapping the chip
 * reopens the call screen with the extras from the start intent, preferring the live session's
 * audio-only mode. showFloatingWindow is static so another service can add the same chip with its
 * own click action. onDestroy also clears the application's stored intent and click-close flag.
 */
package com.renvovan.rainbowchat.webrtc.voip;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;

import com.dalsanor.skywebrtc.CallSession;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.SocketIoManger;

/**
 * The small window a running one-to-one call leaves when its screen is minimised: shows the duration, a tap
 * brings the call screen back.
 */
public class FloatingVoipService extends Service {
    /**
     * Set only when floatingView is set, so onDestroy touches it only after a chip was added.
     */
    private WindowManager windowManager;
    private View floatingView;

    @Override
    public IBinder onBind(Intent intent) {
        // Started, not bound: returning null means no client can bind.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeat start while the chip is up does nothing, so at most one chip is added per
        // instance; a null intent is skipped because the click action reads its extras.
        if (intent != null && floatingView == null) {
            floatingView = showFloatingWindow(this, windowManager = (WindowManager) getSystemService(WINDOW_SERVICE), v -> {
                // The session is read at tap time, so a switch to audio made after the chip
                // appeared is honoured; with no session the intent's EXTRA_AUDIO_ONLY is used,
                // defaulting to true.
                CallSession session = SkyEngineKit.Instance().getCurrentSession();
                CallSingleActivity.openActivity(this, intent.getStringExtra(SocketIoManger.EXTRA_TARGET), intent.getBooleanExtra(SocketIoManger.EXTRA_MO, false),
                        intent.getStringExtra("inviteUserName"), session != null ? session.isAudioOnly() : intent.getBooleanExtra(SocketIoManger.EXTRA_AUDIO_ONLY, true), true, 2);
            });
        }
        // If the process is killed, the system does not recreate the service, so the chip comes
        // back only with a new start.
        return START_NOT_STICKY;
    }

    /**
     * A duration chip added over other apps; the group call window uses it too.
     */
    static View showFloatingWindow(Service service, WindowManager windowManager, View.OnClickListener onClick) {
        Chronometer view = new Chronometer(service);
        view.setBackgroundColor(Color.parseColor("#2E7D32"));
        view.setTextColor(Color.WHITE);
        view.setPadding(30, 20, 30, 20);
        CallSession session = SkyEngineKit.Instance().getCurrentSession();
        if (session != null && session.getStartTime() > 0) {
            // Chronometer counts from an elapsedRealtime base, but the session keeps a wall-clock
            // start, so the wall time already elapsed is subtracted from now: a call started 90
            // 000 ms ago gets a base 90 000 ms back and shows 01:30. With no session or a start
            // time of 0, the chip stays at 00:00 and does not run.
            view.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - session.getStartTime()));
            view.start();
        }
        view.setOnClickListener(onClick);
        // Android O and later require TYPE_APPLICATION_OVERLAY, and older versions use TYPE_PHONE.
        // FLAG_NOT_FOCUSABLE leaves keys and focus with the app underneath, while the chip still
        // takes taps.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        // Anchored top-right, so y is the offset down from the top edge.
        params.y = 200;
        // On Android M and later, adding an overlay window needs the draw-over-apps permission;
        // SettingsCompat checks and requests it.
        windowManager.addView(view, params);
        return view;
    }

    @Override
    public void onDestroy() {
        if (floatingView != null) {
            windowManager.removeView(floatingView);
        }
        // Resets the application's call-window state, so a later minimise starts fresh.
        MyApplication.getInstances().setIntent(null);
        MyApplication.getInstances().setClickClose(false);
        super.onDestroy();
    }
}
