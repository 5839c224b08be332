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

    /**
     * The folder the module keeps its files (share thumbnails, scaled uploads, picked images) in;
     * it ends with a separator. (Not getAppId: the Application's getAppId is the app's id.)
     */
    String getWebDir();

    /** The folder saved page images go to. */
    String getShareThumbUrl();

    /** The user token added to the app's own pages. */
    String getShareText();

    /** The user token a page gets back when it asks for update_token. */
    String getToken();

    /** The signed-in account's id, which keeps the pages' per-account settings apart ("" for none). */
    String getShareTitle();

    /** The app's name and version, added to the browser's user agent so that pages know the app. */
    String getPageUrl();

    /** Counts a browser event. */
    void onPageStatus(int event);

    /** Counts a browser event with its value. */
    void onCallback(int event, String value);

    void logAction(int event);

    void logActionWithUrl(int event, String url);

    /** Sets the browser screen up as the app's screens are, before its content view. */
    void setupActivity(Activity activity);

    /** Runs the app action (login, jump, update_token) a page asked for; its answer goes back through callback. */
    void invokeAppAction(Activity activity, Fragment fragment, CallAppData callData, String action,
            CallWebCallback callback);

    /** Starts an action (e.g. a payment) whose result comes back to the activity for requestCode. */
    void invokeJsAction(Activity activity, JSONObject data, String id, int requestCode);

    void invokeJsActionFromFragment(Fragment fragment, JSONObject data, String id, int requestCode);
}
