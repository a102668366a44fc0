/*
 * Checks, sets or asks for the permission to draw over other apps. canDrawOverlays returns true
 * below Android M, where the permission comes with the install. setDrawOverlays sets the app op
 * directly by reflection and only logs a failure. manageDrawOverlays opens this package's page in
 * system settings so the user can grant it.
 */
package com.renvovan.rainbowchat.webrtc.voip;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

/**
 * The permission to draw the floating call window over other apps.
 */
public class SettingsCompat {
    /**
     * The op code given to setMode; the constant's name is its only link to the overlay op.
     */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Grants it directly where the system lets the app (some ROMs do); elsewhere the user is asked.
     */
    public static void setDrawOverlays(Context context, boolean allowed) {
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // setMode(int, int, String, int) is not public API, so it is reached by reflection. If
            // it is missing or the call is refused, the exception is caught and logged, so the
            // caller never sees a failure and should recheck with canDrawOverlays.
            AppOpsManager.class.getMethod("setMode", int.class, int.class, String.class, int.class)
                    .invoke(appOps, OP_SYSTEM_ALERT_WINDOW, Process.myUid(), context.getPackageName(),
                            allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
        } catch (Exception e) {
            Log.w("SettingsCompat", "setDrawOverlays: " + e);
        }
    }

    public static void manageDrawOverlays(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets a non-Activity context, such as a service, start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
