/*
 * A Service that keeps a floating window on screen for a minimised group call, using the window
 * builder of FloatingVoipService. The first start with an intent creates the window and captures
 * that intent, so a tap reopens CallMultiActivity with the room, inviter, invite id and direction
 * copied from it. onDestroy removes the window and clears the application's stored intent and
 * click-close flag.
 */
package com.renvovan.rainbowchat.webrtc.voip;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.renvovan.rainbowchat.MyApplication;

/**
 * The small window a running group call leaves when its screen is minimised; a tap brings the group call
 * screen back.
 */
public class FloatingVoipQLService extends Service {
    private WindowManager windowManager;
    private View floatingView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later starts are ignored while the window exists, so a tap always uses the extras of the
        // first intent.
        if (intent != null && floatingView == null) {
            // windowManager is assigned in the same step that creates the window, so it is set
            // whenever floatingView is set, which onDestroy relies on.
            floatingView = FloatingVoipService.showFloatingWindow(this, windowManager = (WindowManager) getSystemService(WINDOW_SERVICE), v -> {
                Intent voip = new Intent(this, CallMultiActivity.class);
                voip.putExtra("room", intent.getStringExtra("room"));
                voip.putExtra("inviteUserName", intent.getStringExtra("inviteUserName"));
                voip.putExtra("inviteId", intent.getStringExtra("inviteId"));
                voip.putExtra(CallMultiActivity.EXTRA_MO, intent.getBooleanExtra(CallMultiActivity.EXTRA_MO, false));
                voip.putExtra("JR", "1");
                // A service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is required to start
                // the activity.
                voip.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(voip);
            });
        }
        // START_NOT_STICKY means the system does not recreate the window after killing the
        // service.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (floatingView != null) {
            windowManager.removeView(floatingView);
        }
        MyApplication.getInstances().setIntent(null);
        MyApplication.getInstances().setClickClose(false);
        super.onDestroy();
    }
}
