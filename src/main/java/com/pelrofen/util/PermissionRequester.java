package com.pelrofen.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;

import java.util.Timer;

/**
 * Runtime permissions: asks for one permission, and once the user has refused it for good, shows
 * a warning that leads to the app's system settings. Also shows the soft keyboard for an input.
 */
public class PermissionRequester {

    static final String KEY_REQUESTED = "permission_requested_";

    /** Delay before the keyboard is shown, so that the input has its window. */
    static final long KEYBOARD_DELAY = 200;

    public static int getSdkVersion(Context context) {
        return Build.VERSION.SDK_INT;
    }

    public static int getApiLevel(Context context) {
        return getSdkVersion(context);
    }

    /** Storage needs no permission from Android 10 on. */
    public static boolean hasStoragePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** Pictures are asked for with the media permissions from Android 13 on. */
    public static boolean useMediaPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /** The permission that reading the user's pictures needs on this Android version. */
    public static String getImagePermission() {
        return useMediaPermissions() ? android.Manifest.permission.READ_MEDIA_IMAGES
                : android.Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermission(String permission, Context context) {
        return hasPermission(context, permission);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return hasPermission(context, permission);
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void markPermissionRequested(String permission, Context context) {
        prefs(context).edit().putBoolean(KEY_REQUESTED + permission, true).apply();
    }

    public static void recordPermissionRequested(String permission, Context context) {
        markPermissionRequested(permission, context);
    }

    public static void showPermissionRationale(String permission, Context context) {
        markPermissionRequested(permission, context);
    }

    public static boolean wasPermissionRequested(String permission, Context context) {
        return prefs(context).getBoolean(KEY_REQUESTED + permission, false);
    }

    /** True when the permission was asked for before. */
    public static boolean requestPermission(String permission, Context context) {
        return wasPermissionRequested(permission, context);
    }

    public static boolean shouldShowRationale(String permission, Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Refused for good: asked for before, not granted, and the system no longer shows its dialog.
     */
    public static boolean isDeniedPermanently(String permission, Activity activity) {
        return wasPermissionRequested(permission, activity) && !hasPermission(activity, permission)
                && !shouldShowRationale(permission, activity);
    }

    /** True while the system would still show its permission dialog. */
    public static boolean canRequestPermission(Activity activity, String permission) {
        return !wasPermissionRequested(permission, activity) || shouldShowRationale(permission, activity);
    }

    /**
     * Asks for the permission with requestCode (the answer comes to onRequestPermissionsResult; the
     * system answers at once when it is granted), or, when it was refused for good, shows message
     * with a button to the settings; finishActivity finishes the activity on that button. Returns
     * whether it is granted.
     */
    public static boolean requestPermission(Activity activity, String permission, int requestCode,
            boolean finishActivity, String message, boolean finishOnBack, boolean finishOnTouchOutside) {
        boolean granted = hasPermission(activity, permission);
        if (isDeniedPermanently(permission, activity)) {
            showPermissionWarning(activity, message, finishOnBack, finishOnTouchOutside, null, finishActivity);
        } else {
            markPermissionRequested(permission, activity);
            ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
        }
        return granted;
    }

    public static boolean requestPermission(Activity activity, String permission, int requestCode,
            boolean finishActivity, String message) {
        return requestPermission(activity, permission, requestCode, finishActivity, message, false, false);
    }

    /** As for an activity; the answer comes to the fragment's onRequestPermissionsResult. */
    public static boolean requestPermission(Fragment fragment, String permission, int requestCode,
            boolean finishActivity, String message) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return false;
        }
        boolean granted = hasPermission(activity, permission);
        if (!granted && wasPermissionRequested(permission, activity)
                && !fragment.shouldShowRequestPermissionRationale(permission)) {
            showPermissionWarning(activity, message, false, false, null, finishActivity);
        } else {
            markPermissionRequested(permission, activity);
            fragment.requestPermissions(new String[] { permission }, requestCode);
        }
        return granted;
    }

    public static boolean request(Activity activity, String permission, int requestCode,
            boolean finishActivity, String message) {
        return requestPermission(activity, permission, requestCode, finishActivity, message);
    }

    public static boolean request(Fragment fragment, String permission, int requestCode,
            boolean finishActivity, String message) {
        return requestPermission(fragment, permission, requestCode, finishActivity, message);
    }

    public static boolean requestPermissionInFragment(Fragment fragment, String permission, int requestCode,
            boolean finishActivity, String message) {
        return requestPermission(fragment, permission, requestCode, finishActivity, message);
    }

    public static void showPermissionWarning(Activity activity, String message, boolean finishOnBack,
            boolean finishOnTouchOutside) {
        showPermissionWarning(activity, message, finishOnBack, finishOnTouchOutside, null, false);
    }

    public static void showPermissionWarning(Activity activity, String message, boolean finishOnBack,
            boolean finishOnTouchOutside, DismissCallback callback) {
        showPermissionWarning(activity, message, finishOnBack, finishOnTouchOutside, callback, false);
    }

    public static void showPermissionTips(Activity activity, String message, boolean finishOnBack,
            boolean finishOnTouchOutside) {
        showPermissionWarning(activity, message, finishOnBack, finishOnTouchOutside, null, false);
    }

    /**
     * The warning: message, a button to the app's settings and a cancel button. Cancelling it by
     * back or an outside touch finishes the activity when the matching flag is set.
     */
    static void showPermissionWarning(Activity activity, String message, boolean finishOnBack,
            boolean finishOnTouchOutside, DismissCallback callback, boolean finishActivity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.cc659_permission_warning_title)
                .setMessage(message)
                .setPositiveButton(R.string.cc659_permission_go_setting, null)
                .setNegativeButton(android.R.string.cancel, null)
                .setOnCancelListener(new FinishOnCancelListener(finishOnBack, finishOnTouchOutside, activity))
                .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new AppSettingsClickListener(dialog, callback, activity, finishActivity));
    }

    /**
     * Opens a map app at the address, or at latLng ("latitude,longitude") when given; without a
     * map app, the map web page.
     */
    public static void showAddressOnMap(Context context, String address, String latLng) {
        String query = Uri.encode(address == null ? "" : address);
        Uri geo = latLng != null
                ? Uri.parse("geo:" + latLng + "?q=" + latLng + "(" + query + ")")
                : Uri.parse("geo:0,0?q=" + query);
        Intent intent = new Intent(Intent.ACTION_VIEW, geo);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("http://maps.google.com/maps?q=" + (latLng != null ? latLng : query)));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
            }
        }
    }

    public static void showLocation(Context context, String address, String latLng) {
        showAddressOnMap(context, address, latLng);
    }

    /**
     * Opens a web address: inApp in the app's own web page (com.pelrofen.webview.WebViewActivity,
     * its "targeturl" extra), otherwise, or when that page can't be started, in a browser.
     */
    public static void openUrl(Context context, String url, boolean inApp) {
        if (context == null || url == null || url.length() == 0) {
            return;
        }
        Intent intent = inApp
                ? new Intent().setClassName(context, "com.pelrofen.webview.WebViewActivity").putExtra("targeturl", url)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (inApp) {
                openUrl(context, url, false);
            }
        }
    }

    /**
     * A help page of the help settings: one with an address in the app's web page, the "faq" page,
     * which has none, on the app's help screen (its FAQ is kept in the app's assets).
     */
    public static void openHelpPage(String page, String url, Activity activity) {
        if (url != null) {
            openUrl(activity, url, true);
        } else {
            activity.startActivity(new Intent().setClassName(activity, "com.pelrofen.camcard.HelpActivity4New"));
        }
    }

    /** The feedback screen, which sends the comment with the app's log. */
    public static void openFeedback(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, "com.pelrofen.camcard.ReportLogActivity"));
    }

    public static void showSoftInput(Context context, EditText editText) {
        new Timer().schedule(new ShowKeyboardTask(context, editText), KEYBOARD_DELAY);
    }

    public static void showKeyboard(Context context, EditText editText) {
        showSoftInput(context, editText);
    }

    public static void showSoftKeyboard(Context context, EditText editText) {
        showSoftInput(context, editText);
    }

    public static void setupInput(Context context, EditText editText) {
        showSoftInput(context, editText);
    }

    public static void hideSoftInput(Context context, View view) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        hideSoftInput(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    public static void focusInput(Context context, EditText editText) {
        editText.requestFocus();
        showSoftInput(context, editText);
    }
}
