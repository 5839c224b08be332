/*
 * Keeps one application context for the sharing module and forwards image, file, feedback and
 * cloud-account calls to ColorResolver and CloudUtil, so module code reaches those helpers through
 * this single class. Nothing is stored except the context, which init must set before getContext
 * returns anything but null.
 */
package com.pelrofen.isshare;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;

import java.util.Collection;

import org.json.JSONObject;

/**
 * The application context for the sharing module and the app-wide helpers reached through it;
 * the image, file and feedback helpers are those of ColorResolver.
 */
public class ShareUtil {

    public static Context appContext;

    public static void init(Context context) {
        // The application context is preferred, so the static field holds it rather than the
        // passed Activity or Service; the passed context is kept only when getApplicationContext
        // returns null.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        // Null until init has run.
        return appContext;
    }

    public static int checkUriIsImage(Context context, Uri uri) {
        return ColorResolver.checkImage(context, uri);
    }

    public static boolean isImageFile(String path) {
        return ColorResolver.isImageFile(path);
    }

    public static String getOrCreateExternalDir(Context context, String name) {
        // The path is returned whatever makeDirs reports, so the caller gets it even when the
        // folder could not be made.
        String dir = ColorResolver.getDirPath(context, name);
        ColorResolver.makeDirs(dir);
        return dir;
    }

    public static boolean ensureDirectory(String path) {
        return ColorResolver.makeDirs(path);
    }

    public static String readFileToString(String path) {
        return ColorResolver.readFile(path);
    }

    public static boolean writeStringToFile(String content, String path, boolean append) {
        return ColorResolver.writeFile(content, path, append);
    }

    /**
     * Both robot-message methods make the same sendFeedback call, so they behave alike.
     */
    public static void handleRobotMsg(Application app, MsgFeedbackEntity entity) {
        ColorResolver.sendFeedback(app, entity);
    }

    public static void saveRobotMsgChannel(Application app, MsgFeedbackEntity entity) {
        ColorResolver.sendFeedback(app, entity);
    }

    public static boolean isListEmpty(Collection<?> list) {
        // A null list counts as empty, so callers need no separate null check.
        return list == null || list.isEmpty();
    }

    /** The product type of subscriptions ("subs"), whose old purchases carry no account ids. */
    public static boolean isTypeTwo(String productType) {
        return "subs".equals(productType);
    }

    /** Xiaomi's MIUI hands back a blank 320x240 picture when the camera permission is refused. */
    public static boolean isMiuiSystem() {
        // The maker name is compared ignoring case.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isCloudCostEnabled(Context context) {
        return CloudUtil.isCloudCostEnabled(context);
    }

    public static int queryDpsBalance(Context context) {
        return CloudUtil.queryDpsBalance(context);
    }

    public static void updateFirstLoginGuide(Context context) {
        CloudUtil.checkFirstLogin(context);
    }

    public static void sendUserBehavior(Context context, long time, int eventType, JSONObject args) {
        CloudUtil.sendUserhaviorEvent(context, time, eventType, args);
    }

    public static void reportEvent(Context context, int eventType) {
        // The time is sent in whole seconds: 12345 ms gives 12. No extra arguments are sent.
        sendUserBehavior(context, System.currentTimeMillis() / 1000, eventType, null);
    }
}
