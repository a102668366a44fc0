/*
 * Sets the status-bar look of an Activity or Window: transparent, a solid color, or dark versus
 * light icons. For dark icons it picks a method by ROM type. It uses reflection on MIUI or
 * Flyme-specific flags and the platform SYSTEM_UI_FLAG_LIGHT_STATUS_BAR on other ROMs. The
 * Activity overload caches the detected ROM type in Constant.DEVICE_FIRM, while the Window
 * overload asks RomUtils on every call. Reflection failures are swallowed, so on a ROM without the
 * expected fields the calls simply do nothing.
 */
package com.renvovan.rainbowchat.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {
    /**
     * 设置状态栏透明（全透明）
     * @param activity
     */
    public static void transparencyBar(Activity activity){
        // From Lollipop the bar is made fully transparent. Layout-fullscreen lets content draw
        // under it, so the layout must leave room itself, for example with getStatusBarHeight.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE  |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }
    public static void setStatusBarColor(Activity activity, int statusColor){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // statusColor must be a color resource id, not an ARGB value, because it is resolved
            // through getResources().getColor. Below Lollipop nothing happens.
            window.setStatusBarColor(activity.getResources().getColor(statusColor));
        }
    }

    /**
     * 设置MIUI状态栏字体图标为深色
     * @param indi 需要设置的Activity或Window
     * @param dark 是否把状态栏字体及图标颜色设置为深色
     */

    private static void MIUISetStatusBarLightMode(Object indi, boolean dark) {
        // Accepts an Activity or a Window. Any other object leaves window null and the method does
        // nothing.
        Window window = null;
        if (indi instanceof Activity){
            window = ((Activity)indi).getWindow();
        }
        else if (indi instanceof  Window){
            window = (Window)indi;
        }
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // Reads a flag constant from a MIUI-only class by reflection. On other ROMs this
                // throws, and the empty catch below ends the method quietly.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    // Both calls pass darkModeFlag as the second argument and differ only in the
                    // first, which sets or clears that bit.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                //较新版本采用了系统API，旧方法无效但不会报错，所以两个方式都要加上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Platform light-status-bar flags are added only when RomUtils reports MIUI 7
                    // or above. The reflective call above is still made first in every case.
                    if(RomUtils.isMiUIV7OrAbove()){
                        if (dark){
                            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        }else{
                            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE  |
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        }
                    }

                }
            } catch (Exception e) {
            }
        }
    }



    public static void setLightStatusBar(Activity activity, boolean dark, boolean fullScreen){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // -1 marks the ROM type as not yet detected. Once detection stores another value,
            // later calls reuse it without asking RomUtils again.
            if(Constant.DEVICE_FIRM == -1)
                Constant.DEVICE_FIRM = RomUtils.getLightStatusBarAvailableRomType();

            switch (Constant.DEVICE_FIRM){
                case 1: //MIUI
                    MIUISetStatusBarLightMode(activity,dark);
                    break;
                case 2://Flyme
                    // Flyme above API 23 uses the platform flag. On API 23 itself the Meizu
                    // reflection path is used.
                    if (Build.VERSION.SDK_INT>23){
                        setAndroidNativeLightStatusBar(activity, dark, fullScreen);
                    }else{
                        setFlymeLightStatusBar(activity, dark);
                    }
                    break;
                case 3://Others
                    setAndroidNativeLightStatusBar(activity, dark, fullScreen);
                    break;
                case -1:
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Unlike the Activity overload, this runs from KitKat and never caches the ROM type. Type 0
     * leaves the bar unchanged.
     */
    public static void setLightStatusBar(Window window, boolean dark, boolean fullScreen){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){

            switch (RomUtils.getLightStatusBarAvailableRomType()){
                case 0:
                    break;
                case 1: //MIUI
                    MIUISetStatusBarLightMode(window,dark);
                    break;
                case 2://Flyme
                    if (Build.VERSION.SDK_INT>23){
                        setAndroidNativeLightStatusBar(window, dark, fullScreen);
                    }else{
                        setFlymeLightStatusBar(window, dark);
                    }
                    break;
                case 3://Others
                    setAndroidNativeLightStatusBar(window, dark, fullScreen);
            }
        }
    }
    /**
     *
     * 设置Flyme状态栏深色浅色切换
     */

    private static boolean setFlymeLightStatusBar(Object indi, boolean dark) {
        // True only when every reflective step and setAttributes succeeded.
        boolean result = false;
        Window window = null;
        if (indi instanceof Activity){
            window = ((Activity)indi).getWindow();
        }
        else if (indi instanceof  Window){
            window = (Window)indi;
        }
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // Static field, so null is passed as the instance. meizuFlags is read from the
                // window's current attributes object.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    // Sets or clears only the dark-icon bit. With value 0b0100 and bit 0b0001,
                    // setting gives 0b0101 and clearing returns 0b0100.
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Changing lp has no visible effect until it is handed back to the window.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * setSystemUiVisibility replaces the whole flag set. With fullScreen false, for example, any
     * earlier LAYOUT_FULLSCREEN from transparencyBar is dropped.
     */
    private static void setAndroidNativeLightStatusBar(Object indi, boolean dark, boolean fullScreen) {
        View decor = null;
        if (indi instanceof Activity){
            decor = ((Activity)indi).getWindow().getDecorView();
        }
        else if (indi instanceof  Window){
            decor = ((Window)indi).getDecorView();
        }
        // Neither an Activity nor a Window was passed, so there is no decor view to change.
        if (decor == null)
            return ;
        if (dark) {
            if (fullScreen){
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else{
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else {
            if (fullScreen){
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE  |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }else{
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }


    /**
     * 获取状态栏高度
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context){
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0;
        int statusBarHeight = 0;
        try {
            // Finds the internal dimen resource id by reflection and reads it as a static field.
            // Any failure is caught and 0 is returned.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            // Converts the dimension resource to pixels for the current display density.
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

}
