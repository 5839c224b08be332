/*
 * Routes URLs to in-app screens. onCreate passes the intent's data URL to handleInternalUrl and
 * opens WebViewActivity when that returns false. In handleInternalUrl, app share links go to the
 * Application's ShareHandler. http URLs on a recognized host with a path of /internal/<func> are
 * mapped to an intent action through a resource array, and their query is parsed into a Bundle.
 * handleCustomAction handles copy and share actions itself and passes every other action to
 * go2PelrofenApp. go2PelrofenApp first starts the action inside this app's package and then, if
 * that fails, with no package. funcActionMap is a static cache, built once and shared by all
 * calls.
 */
package com.pelrofen.webview;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.cloud.ShareHandler;
import app.util.AppUtils;
import app.util2.LoadingTask;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camera.DownloadUtil;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

public class WebUrlRedirectActivity extends FragmentActivity {

    /**
     * Built on the first lookup from "func,action" resource entries and never rebuilt for the life
     * of the process.
     */
    private static HashMap<String, String> funcActionMap;

    /**
     * Returns null when host or key is empty or the key has no entry. A '*' in the action is
     * replaced by a lowercase name chosen from the host. Example: a hypothetical entry
     * "open,a.*.OPEN" looked up with a host lacking "camcard" gives "a.camscanner.OPEN".
     */
    private static String getActionByFuncName(Context context, String key, String host) {
        String action;
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(key)) {
            if (funcActionMap == null) {
                funcActionMap = new HashMap<>();
                String[] funcs = context.getResources().getStringArray(R.array.web_array_internal_funcs_to_aciton);
                for (int i = 0; i < funcs.length; i++) {
                    String func = funcs[i];
                    // Entries that do not split into exactly two parts are skipped without notice.
                    String[] mapItem = func.split(",");
                    if (mapItem != null && mapItem.length == 2) {
                        funcActionMap.put(mapItem[0], mapItem[1]);
                    }
                }

            }

            // Any host that does not contain "camcard" gets the other name.
            String host2 = host.contains("camcard") ? "CamCard" : "CamScanner";
            String host3 = host2.toLowerCase();
            action = funcActionMap.get(key);
            if (action != null) {
                action = action.replace("*", host3);
            }
        } else {
            action = null;
        }
        Logger.info("WebUrlRedirectActivity", AppUtils.newBuilderFour("getIsActionByFuncName key = ", key, ", host = ", host
                        , ", action = ").append(action).toString());
        return action;
    }

    private static boolean handleCustomAction(Activity myActivity, Fragment fragment
            , String action, Bundle bundle, String realUrl, int requestCode) {
        // An activity is needed for the clipboard, toasts and intents, so the call fails when
        // neither source is given.
        if (myActivity == null && fragment == null) {
            Logger.debug("WebUrlRedirectActivity", "illegal arguement");
            return false;
        }

        Activity activity;
        if (myActivity != null) {
            activity = myActivity;
        } else {
            activity = fragment.getActivity();
        }
        // A copy needs a "text" key. Once the key is present it returns true even if the copy
        // failed, and the toast tells the user the outcome.
        if ("com.pelrofen.webview.ACTION_COPY".equals(action)) {
            if (bundle == null || !bundle.containsKey("text")) {
                return false;
            }
            String text = bundle.getString("text");
            boolean result = ColorResolver.copyToClipboard(activity, text);
            Toast.makeText(myActivity, result ? R.string.web_a_msg_copy_link_success
                    : R.string.web_a_msg_copy_link_fail, Toast.LENGTH_SHORT).show();
            Logger.info("WebUrlRedirectActivity", "ACTION_INTERNAL_COPY " + text);
            return true;
        } else if ("com.pelrofen.webview.ACTION_SHARE".equals(action)) {
            if (bundle == null || !bundle.containsKey("target")) {
                return false;
            }
            String target = bundle.getString("target");
            String title = bundle.getString("title");
            String surl = bundle.getString("url");
            String img = bundle.getString("img");
            String summary = bundle.getString("summary");
            Logger.info("WebUrlRedirectActivity"
                    , AppUtils.newBuilderFour("handleShareAction: ", target, ", title = ", title, ", url = ")
                            .append(surl).append(", imgUrl = ").append(img)
                            .append(", summary = ").append(summary).toString());

            String packageName = null, className = null;
            // WeChat targets must have the app installed. The share then runs through a
            // LoadingTask with PengyouCallback, and true is returned as soon as the task starts.
            if ("weixin".equals(target) || "pengyou".equals(target)) {
                if (!WebViewUtils.isWeChatInstalled(activity)) {
                    return false;
                }
                LoadingTask loadingTask = new LoadingTask(activity, new PengyouCallback(activity, img, target, title, surl, summary)
                        , activity.getString(R.string.a_global_msg_loading));
                loadingTask.execute();
                return true;
            } else if ("qq".equals(target)) {
                packageName = "com.tencent.mobileqq";
                className = "com.tencent.mobileqq.activity.JumpActivity";
            } else if ("weibo".equals(target)) {
                packageName = "com.sina.weibo";
            } else if ("qzone".equals(target)) {
                packageName = "com.qzone";
            }
            // Any other target gets a plain-text send intent made of the title and URL. An unknown
            // target leaves packageName null, so the intent is not tied to one app.
            Intent share_intent = new Intent(Intent.ACTION_SEND);
            share_intent.setType("text/plain");
            share_intent.putExtra(Intent.EXTRA_SUBJECT, title);
            share_intent.putExtra(Intent.EXTRA_TEXT, title + " " + surl);
            // Only the qq target names a class, so it goes to that exact component; the others are
            // limited to a package.
            if (TextUtils.isEmpty(className)) {
                share_intent.setPackage(packageName);
            } else {
                ComponentName cn = new ComponentName(packageName, className);
                share_intent.setComponent(cn);
            }
            // Any launch failure, such as the target app being absent, is caught and reported as
            // false.
            try {
                activity.startActivity(share_intent);
                return true;
            } catch (Exception e) {
                Logger.info("WebUrlRedirectActivity", "handleShareAction "
                        + packageName + e);
                return false;
            }
        }

        // Every action other than copy and share is launched as an intent.
        return go2PelrofenApp(myActivity, fragment, action, bundle, realUrl, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            Intent intent = getIntent();
            String realUrl;

            if (intent != null && intent.getData() != null) {
                realUrl = intent.getData().toString();
                // URLs that no handler takes are shown in WebViewActivity instead.
                if (handleInternalUrl(this, null, realUrl, 0) == false) {
                    // 直接使用WebViewActivity 来承载网页
                    WebViewActivity.start(this, realUrl);
                }
            }
        }
        // A screen that asks for the sign-in opens once the router's check (a fragment of this screen) is done
        getSupportFragmentManager().executePendingTransactions();
        // After the pending transactions run, an empty fragment list means nothing is keeping this
        // screen open, so it finishes. Otherwise it stays until a fragment detaches.
        if (getSupportFragmentManager().getFragments().isEmpty()) {
            finish();
        } else {
            // The false flag limits the callback to this manager's direct fragments, not nested
            // ones.
            getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentDetached(FragmentManager fm, Fragment f) {
                    finish();
                }
            }, false);
        }
    }

    public static boolean handleInternalUrl(Activity activity, Fragment fragment
            , String url, int requestCode) {
        // These links count as handled even when the Application is not a ShareHandler and nothing
        // is shared.
        if (DownloadUtil.isCamcardWebUrl(url)) {
            Application application = activity.getApplication();
            if (application instanceof ShareHandler) {
                ((ShareHandler) application).share(activity, url);
            }
            return true;
        }
        boolean result = false;
        // Only strings starting with "http" are parsed, which covers https as well.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            try {
                URL urlObj = new URL(url);
                if (WebViewUtils.isCamCardUrl(urlObj.getHost())) {
                    String path = urlObj.getPath();
                    // Example: for a recognized host with path "/internal/copy" and query
                    // "text=hi", the key is "copy" and the Bundle holds text="hi".
                    if (path != null && path.startsWith("/internal/")) {
                        String action = getActionByFuncName(activity, path.substring(
                                "/internal/".length(), path.length()), urlObj.getHost());
                        if (action != null) {
                            Bundle bundle = parseUrlQuery(urlObj.getQuery());
                            // back_url is stored in the shared WebViewUtils.cachedUrl before the
                            // action runs.
                            if (bundle != null && bundle.containsKey("back_url")) {
                                WebViewUtils.cachedUrl = bundle.getString("back_url");
                            }
                            result = handleCustomAction(activity, fragment, action, bundle, url, requestCode);
                        }
                    }
                }


            } catch (MalformedURLException e) {
                // A malformed URL leaves the result false, so the caller falls back to showing it
                // as a web page.
                Logger.debug("WebUrlRedirectActivity", e);
            }
        }

        Logger.info("WebUrlRedirectActivity", "handleInternalUrl: " + url + " = " + result);
        return result;
    }

    /**
     * Returns null for a null or empty query. Pairs with no '=' or an empty value are skipped.
     * Example: "a=1&b=&goback=1" gives a="1" and goback=true, with b dropped; "goback=2" gives
     * false, and "goback=x" is stored as the string "x".
     */
    static Bundle parseUrlQuery(String query) {
        Bundle bundle = null;
        if (!TextUtils.isEmpty(query)) {
            bundle = new Bundle();
            String[] querys = query.split("&");
            if (querys != null && querys.length > 0) {
                try {
                    for (String oneQuery : querys) {
                        int pos = oneQuery.indexOf("=");
                        // A pos at the last index means the value is empty. pos 0 keeps a pair
                        // with an empty key.
                        if (pos < 0 || pos >= oneQuery.length() - 1) {
                            continue;
                        }
                        String key = URLDecoder.decode(oneQuery.substring(0, pos), "UTF-8");
                        String value = URLDecoder.decode(oneQuery.substring(pos + 1), "UTF-8");
                        if ("goback".equals(key)) {
                            try {
                                boolean goback = Integer.valueOf(value.trim()) == 1;
                                bundle.putBoolean(key, goback);
                            } catch (NumberFormatException e) {
                                Logger.debug("WebUrlRedirectActivity", e);
                                bundle.putString(key, value);
                            }
                        } else {
                            bundle.putString(key, value);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported, so this branch is not reached in practice.
                    Logger.debug("WebUrlRedirectActivity", e);
                }
            } else {
                Logger.info("WebUrlRedirectActivity", "parseUrlQuery pairs is empty query=" + query);
            }
        }

        return bundle;
    }

    /**
     * Returns false in every case, whatever the launch result. Share types other than the two
     * constants do nothing.
     */
    public static boolean shareUrlItem(Activity activity, Fragment fragment
            , UrlShareItem item, int requestCode, int shareType) {
        if (item != null) {
            if (shareType == UrlShareItem.typeContact) {
                go2PelrofenApp(activity, fragment, UrlShareItem.ACTION_CC_SHARE_TO_IM
                        , item.toIMShareBundle(), null, requestCode);
            } else if (shareType == UrlShareItem.typeInfoFlow) {
                go2PelrofenApp(activity, fragment, UrlShareItem.ACTION_CC_SHARE_TO_INFOFLOW
                        , item.toIMShareBundle(), null, requestCode);
            }

        }
        return false;
    }


    /**
     * If the Bundle sets goback and the caller is not a WebViewActivity, realUrl opens in
     * WebViewActivity instead of firing the action. Otherwise the intent is started inside this
     * app's package; on ActivityNotFoundException the attempt is logged as 300019 and retried with
     * no package. The retry logs 300018 on success and 300020 on failure. goback uses
     * startActivityForResult so the result comes back to the caller.
     */
    static boolean go2PelrofenApp(Activity activity, Fragment fragment
            , String action, Bundle bundle, String realUrl, int requestCode) {
        boolean startSuccess = false;
        Intent intent = new Intent(action);
        int goback = 0;
        if (bundle != null) {
            intent.putExtras(bundle);
            if (bundle.containsKey("goback")) {
                // A "goback" stored as a string (non-numeric case) reads back as false from
                // getBoolean.
                boolean goBackBoolean = bundle.getBoolean("goback");
                goback = goBackBoolean ? 1 : 0;
            }
        }
        if (goback == 1 && !(activity instanceof WebViewActivity)) {
            WebViewActivity.start(activity, realUrl);
            return true;
        }
        if ("com.pelrofen.camcard.ACTION_LOGIN".equals(action)) {
            // Login requests carry a fixed source code of 126 for the login screen.
            intent.putExtra("LoginAccountFragment.Login_from", 126);
        }
        try {
            intent.setPackage(activity.getPackageName());
            if (goback == 1) {
                // 需要返回webview 需要使用startActivityForResult
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
            } else {
                if (fragment != null) {
                    fragment.startActivity(intent);
                } else {
                    activity.startActivity(intent);
                }
            }
            startSuccess = true;
        } catch (ActivityNotFoundException e) {
            if (realUrl != null) {
                WebViewUtils.host.logActionWithUrl(300019, realUrl);
            }
            startSuccess = false;
        }


        if (startSuccess == false) {
            try {
                // Clearing the package lets any installed app that handles the action pick it up.
                intent.setPackage(null);
                if (goback == 1) {
                    // 需要返回webview 需要使用startActivityForResult
                    if (fragment != null) {
                        fragment.startActivityForResult(intent, requestCode);
                    } else {
                        activity.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (fragment != null) {
                        fragment.startActivity(intent);
                    } else {
                        activity.startActivity(intent);
                    }
                }
                if (realUrl != null) {
                    WebViewUtils.host.logActionWithUrl(300018, realUrl);
                }
                startSuccess = true;
            } catch (ActivityNotFoundException e1) {
                if (realUrl != null) {
                    WebViewUtils.host.logActionWithUrl(300020, realUrl);
                }
                startSuccess = false;
            }
        }
        Logger.info("WebUrlRedirectActivity", "go2PelrofenApp action = " + action
                + ", result = " + startSuccess);
        return startSuccess;
    }
}
