package com.pelrofen.webview;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.pelrofen.jsjson.CallAppData;
import com.pelrofen.jsjson.CallWebCallback;

import org.json.JSONObject;

/**
 * What the browser module takes from the app that hosts it (its Application implements this):
 * the user's token, its folders, the page and host info, the usage log, and the app actions the
 * web pages call.
 */
public interface WebViewHost {

    /** The folder the module keeps its files (thumbnails, downloads) in. */
    String getAppId();

    /** The folder saved page images go to. */
    String getShareThumbUrl();

    /** The user token added to the app's own pages. */
    String getShareText();

    String getToken();

    /** The host info a page may ask for. */
    String getShareTitle();

    /** The page the browser shows. */
    String getPageUrl();

    /** Counts a browser event. */
    void onPageStatus(int event);

    /** Counts a browser event with its value. */
    void onCallback(int event, String value);

    void logAction(int event);

    void logActionWithUrl(int event, String url);

    /** Themes the browser screen as the app's screens. */
    void setupActivity(Activity activity);

    /** Runs an app action a page asked for; its answer goes back through callback. */
    void invokeAppAction(Activity activity, Fragment fragment, CallAppData callData, String openPageUrl,
            CallWebCallback callback);

    /** Starts an action (e.g. a payment) whose result comes back to the activity for requestCode. */
    void invokeJsAction(Activity activity, JSONObject data, String id, int requestCode);

    void invokeJsActionFromFragment(Fragment fragment, JSONObject data, String id, int requestCode);
}
