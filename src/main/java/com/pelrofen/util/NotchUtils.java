/*
 * Notch handling for activities. hasNotch reads a stored boolean flag, and setupNotch stores the
 * status bar height in the default shared preferences. applyNotchMode probes a vendor-specific
 * notch API chosen by RomUtils.getManufacturerName. When no notch is found on API 28 or later, it
 * puts the window into fullscreen and lets content extend into the short-edge cutout. Each vendor
 * probe falls back to false on failure.
 */
package com.pelrofen.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelrofen.camcard.Util;
import com.pelrofen.log.Logger;

import java.lang.reflect.Method;

/**
 * The type Notch utils.
 */
public class NotchUtils {
    private static final String TAG = NotchUtils.class.getSimpleName();

    @TargetApi(Build.VERSION_CODES.P)
    public static boolean hasNotch() {
        // PreferenceHelper calls getBoolean because the default is a Boolean; a key that was never
        // stored gives false.
        return (boolean) PreferenceHelper.getPreference("IS_NOTCH_IN_P", false);
    }

    /**
     * Keeps the status bar's height under NOTCH_STATUS_BAR_HEIGHT, the top margin that a screen
     * laid out into the notch area gives its top panel.
     *
     * @param activity the activity
     */
    public static void setupNotch(Activity activity) {
        // Written as an int to the default shared preferences, the same per-app store
        // PreferenceHelper reads.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt("NOTCH_STATUS_BAR_HEIGHT", Util.getStatusBarHeight(activity)).apply();
    }

    /**
     * 按厂商检测刘海屏；未检测到时，在 Android P 及以上设置全屏并允许内容延伸到刘海区域
     *
     * @param activity the activity
     */
    public static void applyNotchMode(Activity activity) {
        boolean notch;
        switch (RomUtils.getManufacturerName()) {
            case "Huawei": {
                notch = false;
                try {
                    try {
                        // The vendor class is loaded by reflection so this code also runs on
                        // devices without it; any failure, even a Throwable, leaves notch false.
                        Class clazz = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                        Method get = clazz.getMethod("hasNotchInScreen");
                        notch = (boolean) get.invoke(clazz);
                    } catch (ClassNotFoundException e) {
                        Logger.debug("Notch", "hasNotchAtHuawei ClassNotFoundException");
                    } catch (NoSuchMethodException e) {
                        Logger.debug("Notch", "hasNotchAtHuawei NoSuchMethodException");
                    } catch (Exception e) {
                        Logger.debug("Notch", "hasNotchAtHuawei Exception");
                    }
                } catch (Throwable ignored) {
                }
                break;
            }
            case "OPPO": {
                PackageManager pm = activity.getPackageManager();
                // On OPPO the notch is reported as a package-manager system feature instead of
                // through a class.
                notch = pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
                break;
            }
            case "vivo": {
                notch = false;
                try {
                    Class clazz = activity.getClassLoader().loadClass("android.util.FtFeature");
                    Method get = clazz.getMethod("isFeatureSupport", int.class);
                    final int vivoNotchFlag = 0x00000020;
                    // The flag is passed as the int argument of isFeatureSupport; a missing class
                    // or method leaves notch false.
                    notch = (boolean) get.invoke(clazz, vivoNotchFlag);
                } catch (ClassNotFoundException e) {
                    Logger.debug("Notch", "hasNotchAtVivo ClassNotFoundException");
                } catch (NoSuchMethodException e) {
                    Logger.debug("Notch", "hasNotchAtVivo NoSuchMethodException");
                } catch (Exception e) {
                    Logger.debug("Notch", "hasNotchAtVivo Exception");
                }
                break;
            }
            // ro.miui.notch must read exactly 1; a missing or unreadable property yields the
            // default 0, meaning no notch.
            case "Xiaomi": {
                // 判断小米手机是否有刘海屏
                notch = RomUtils.getSystemPropertyInt("ro.miui.notch", 0) == 1;
                break;
            }
            default:
                notch = false;
        }
        // The fullscreen layout is applied only when no notch was detected, and only on API 28 or
        // later, where layoutInDisplayCutoutMode exists.
        if (!notch && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final Window window = activity.getWindow();
            final int decorViewFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(decorViewFlags);
            final WindowManager.LayoutParams params = window.getAttributes();
            // SHORT_EDGES lets the window draw into cutouts on the screen's short edges;
            // setAttributes is needed to apply the changed attributes.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
    }
}
