/*
 * Embeds a WebView in an ActionBarActivity and configures it. Every navigation goes through
 * overrideUrl, which loads the URL in-page or hands it to another app, and a JavaScript bridge
 * lets pages ask the app to share, sign in, pay, locate, email or close. The inner WebViewClient
 * counts page starts and finishes against error marks to choose between the page and a failure
 * view. The chrome client drives the progress bar, the title, full-screen video and file choosing.
 * Replies from activity results, location fixes and WeChat SDK events go back to the page through
 * sendResultToWeb. Fields set by initPage feed onCreateView, so initPage has to run first for them
 * to matter.
 */
package com.pelrofen.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camera.DownloadUtil;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.isshare.ISShare;
import com.pelrofen.isshare.SharedData;
import com.pelrofen.jsjson.ActionCaptureData;
import com.pelrofen.jsjson.ActionJumpData;
import com.pelrofen.jsjson.ActionSaveVipCountDownData;
import com.pelrofen.jsjson.ActionSelectImageData;
import com.pelrofen.jsjson.ActionSendEmailData;
import com.pelrofen.jsjson.ActionShareData;
import com.pelrofen.jsjson.ActionToastData;
import com.pelrofen.jsjson.CallAppData;
import com.pelrofen.jsjson.CallWebCallback;
import com.pelrofen.jsjson.CallWebDataLocation;
import com.pelrofen.jsjson.ConfigData;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.log.Logger;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.menu.MenuItem2;
import com.pelrofen.menu.MenuItemList;
import com.pelrofen.menu.PopupMenu;
import com.pelrofen.share.WebCCShare;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.util.NotchUtils;
import com.pelrofen.util.PermissionRequester;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import ui.progress.ProgressDialog2;
import location.LocationCallback;
import location.LocationClient;
import location.LocationInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the menu button and failure view, DownloadListener for the
 * WebView and LocationCallback for LocationClient, so one instance receives all three kinds of
 * event.
 */
public class WebViewFragment extends Fragment
        implements View.OnClickListener, DownloadListener, LocationCallback {

    private static final String TAG = "WebViewFragment";

    /**
     * Compared by isTrustedUrl with startsWith, so a URL matches only if it begins with one of
     * these exact scheme-plus-host strings; an http: form or another subdomain does not match.
     */
    private static final String[] TRUSTED_HOSTS = {
            "https://info.webapp-a.example",
            "https://info.webapp-b.example",
            "https://info12013.webapp-b.example",

            "https://info.webapp-a.example",
            "https://info.webapp-b.example",
            "https://info12013.webapp-b.example",
    };

    /**
     * Public, static and non-final, so other code can reassign it, but IM_THUMB_DIR is computed
     * from its value once, when the class loads.
     */
    public static String IM_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "bcr/im/";
    public static String IM_THUMB_DIR = IM_DIR + File.separator + "im_thumb/";

    /**
     * Returned to pages together with clientApp by JsBridge.getAppInfo under the keys vendor and
     * client_app.
     */
    static String vendor = "Market";
    static String clientApp = "CamCard_AD_EA_2@x.x.x.x";
    ImageView actionButton;
    private View failView;
    String lastUrl;
    /**
     * Start URL, taken from the fragment arguments or from initPage; onDownloadStart and
     * overrideUrl compare against it to decide whether the activity should close.
     */
    private String targetUrl;
    /**
     * Latest URL given to the WebView, set by loadUrl and onPageStarted; the back-navigation check
     * in overrideUrl and the reload after a cancelled DOWNLOAD_REQUEST both read it.
     */
    private String currentUrl;
    private ActionBarActivity activity;
    private String label;
    private boolean showShareButton;
    private boolean fixLabel;
    private View rootView;

    /**
     * Running counts of onPageStarted and onPageFinished calls for this view; they start at zero
     * and only grow.
     */
    private int startNum;
    private int finishNum;
    /**
     * Counts that mark the failed load, set by onReceivedError to one past the current counts; -1
     * turns them off, because no count can equal -1 and every count is greater than it.
     */
    private int errorStartNum;
    private int errorFinishNum;
    /**
     * Once true, later SSL errors are cancelled without asking, and nothing in this class sets it
     * back to false.
     */
    private boolean sslDialogShown;
    /**
     * Set by handleKeyDown after goBack and read once by the http branch of overrideUrl, which
     * clears it.
     */
    private boolean goingBack;

    private TextView urlSourceView;

    /**
     * False from onPageStarted until the next onPageFinished, so that only the first finish after
     * a start changes view visibility.
     */
    private boolean pageLoaded;

    private View videoLoadingView;

    private PopupMenu popupMenu;

    private RelativeLayout customViewRoot;
    /**
     * Kept in a field so that handleKeyDown can ask it to leave full-screen video before it
     * handles web history.
     */
    CustomChromeClient chromeClient;
    WebView webView;

    /**
     * Share data for the page on screen, replaced with an empty item at every page start and then
     * filled from the page title and the metadata script.
     */
    UrlShareItem shareItem;
    /**
     * Request codes must differ from one another because onActivityResult tells the results apart
     * only by this number.
     */
    private static final int FILE_CHOSEN = 1003;
    private static final int DOWNLOADING_CALL_BACK_REQUEST = 1006;
    private TextView titleView;
    /**
     * Default true; an EXTRA_RESET_ACTIONBAR argument can turn off the custom action-bar setup in
     * onCreateView.
     */
    private boolean resetActionBar = true;
    private boolean stripAgentSemicolon = false;
    /**
     * Once true it stays true: checkFullScreen only ORs in later URLs, and no other line in the
     * class writes it apart from initPage.
     */
    private boolean fullScreen = false;
    /**
     * Menu item ids that showMenu registers and handleMenuItem switches on.
     */
    private static final int MENU_REFRESH = 101;
    /**
     * Set in onCreate and reset to 0 by the first onPageFinished, so only the first page load
     * after creation is timed and reported.
     */
    private long startTime = 0;
    private static final int MENU_SHARE_DETAIL = 102;
    private static final int MENU_SHARE_TO_CONTACTS = 103;
    private static final int MENU_COPY_TO_CLIPBOARD = 104;
    private static final int MENU_SHARE_CC = 105;
    String pendingData;

    private ProgressBar progressBar;
    private static final int REQUEST_PERMS = 123;
    /**
     * Request id from callApp, kept when close_web is 0, then sent back with ret 0 once the email
     * chooser started for DOWNLOADING_CALL_BACK_REQUEST returns.
     */
    private String callId;

    private static final int DOWNLOAD_REQUEST = 1001;
    private static final int PAY_REQUEST = 1002;
    private static final int PROMPT_FILE_REQUEST = 1004;

    Handler handler = new Handler();

    /**
     * Holds the image URL read at long-press time, because by the time the menu item is tapped the
     * WebView hit test may describe a different element.
     */
    private class SaveImageMenuListener implements MenuItem.OnMenuItemClickListener {

        private String menuUrl;

        public SaveImageMenuListener(String url) {
            menuUrl = url;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Id 1 matches the item that onCreateContextMenu adds; any other id returns false so
            // the click falls through to other handlers.
            switch (item.getItemId()) {
            case 1:
                // Each click starts a new task, so saving the same image twice writes two files
                // with different timestamp names.
                new SaveImageTask().execute(menuUrl);
                return true;
            }
            return false;
        }

    }

    /**
     * Saves an image from an http(s) URL or a data: URI into the host's share-thumbnail folder.
     * doInBackground returns 1 on success and 2 on any failure, and onPostExecute reports the
     * outcome.
     */
    private class SaveImageTask extends AsyncTask<String, Object, Integer> {
        /**
         * Extensions kept as given; any other extension taken from the URL is replaced with jpg.
         */
        private final String[] IMAGE_EXTENSIONS = new String[] {"png", "jpg", "jpe", "jpeg", "gif", "bmp"};
        private ProgressDialog2 dialog;
        private String savedPath;
        private String savedDir;

        @Override
        protected Integer doInBackground(String... params) {
            String url = params[0];

            if (!TextUtils.isEmpty(url)) {
                // Folder path comes from WebViewUtils.host; mkdirs is called when the folder is
                // missing, and a failure there shows up later as an exception when the file is
                // written.
                File dir = new File(WebViewUtils.host.getShareThumbUrl());
                if(!dir.exists()){
                    dir.mkdirs();
                }
                savedDir = dir.getAbsolutePath();
                // Anything not starting with "http" is treated as a data URI; https URLs also
                // start with "http" and go the download way.
                boolean saveFromUrl = TextUtils.isEmpty(url)?false:url.startsWith("http");
                try{
                    if(saveFromUrl){
                        // Example: ".../photo.PNG" gives "PNG", which matches "png" ignoring case
                        // and is kept as written; ".../photo.webp" gives "webp", which is not in
                        // the list and becomes "jpg"; a URL with no extension also becomes "jpg".
                        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
                        if (TextUtils.isEmpty(ext)) {
                            ext = "jpg";
                        } else {
                            boolean found = false;
                            for (String s : IMAGE_EXTENSIONS) {
                                if (s.equalsIgnoreCase(ext)) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                ext = "jpg";
                            }
                        }
                        // The file is named after the current time in milliseconds plus the chosen
                        // extension.
                        savedPath = savedDir + File.separator + System.currentTimeMillis() + "." + ext;
                        URL aURL = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection)aURL.openConnection();
                        InputStream is = null;
                        FileOutputStream fos = null;
                        try {
                        // Only a 200 response opens the input stream; with any other code the
                        // stream stays null and the method returns 2 without creating a file.
                        if(conn.getResponseCode() == 200){
                            is = conn.getInputStream();
                        }

                        if (is != null) {
                            byte d[] = new byte[4096];
                            int len;
                            fos = new FileOutputStream(savedPath);
                            // Copies in 4096-byte chunks until read returns -1 at the end of the
                            // stream.
                            while ((len = is.read(d))!=-1){
                                fos.write(d,0,len);
                            }
                            fos.flush();
                        }else{
                            return 2;
                        }
                        } finally {
                            try {
                                if (fos != null) fos.close();
                            } finally {
                                try {
                                    if (is != null) is.close();
                                } finally {
                                    conn.disconnect();
                                }
                            }
                        }
                    }else{
                        // Example: "data:image/png;base64,AAAA" gives index 15, head
                        // "data:image/png;", start 0, end 14, so ext is head.substring(11, 14) =
                        // "png"; the payload is read from 15 + 7 = 22, just after "base64,".
                        int lastProtocolIndex = url.indexOf("base64,");
                        String head = url.substring(0, lastProtocolIndex);
                        String format = "data:image/";
                        int start = head.indexOf(format);
                        int end = head.length()-1;
                        String ext = head.substring(start+11,end);
                        savedPath = savedDir + File.separator + System.currentTimeMillis() + "." + ext;
                        FileOutputStream fos = new FileOutputStream(savedPath);
                        fos.write(Base64.decode(url.substring(lastProtocolIndex+7),Base64.DEFAULT));
                        fos.flush();
                        fos.close();

                    }
                    return 1;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            return 2;
        }

        @Override
        protected void onPostExecute(Integer success) {
            super.onPostExecute(success);

            // The progress dialog is dismissed before either result toast, so it never stays on
            // screen after the task finishes.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (success == 1) {
                String message = getString(R.string.c_image_save_to_local_success, savedDir);
                Toast.makeText(WebViewFragment.this.getActivity(), message, Toast.LENGTH_SHORT).show();
                // A media-scanner broadcast for the new file lets gallery apps list it without
                // waiting for a full rescan.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(savedPath));
                intent.setData(uri);
                WebViewFragment.this.getActivity().sendBroadcast(intent);
            } else if (success == 2) {
                Toast.makeText(WebViewFragment.this.getActivity(), R.string.c_image_save_to_local_failed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog2(WebViewFragment.this.getActivity());
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        if (!(act instanceof ActionBarActivity)) throw new IllegalArgumentException("Activity for WebViewFragment must be child of ActionBarActivity");
        activity = (ActionBarActivity)act;
        WebViewUtils.init(activity.getApplication());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info(TAG, "onActivityResult() resultCode =  " + resultCode + ", requestCode = " + requestCode);
        // Pay result: the "data" and "extra_data" extras become ret and id in the JSON sent to the
        // page.
        if (PAY_REQUEST == requestCode && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("data");
            String id = data.getStringExtra("extra_data");
            JSONObject retObj = new JSONObject();
            try {
                retObj.put("id", id);
                retObj.put("ret", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendResultToWeb(retObj);
        } else if (DOWNLOAD_REQUEST == requestCode) {
            // On success the page to load is chosen in this order: back_url from the result, then
            // WebViewUtils.cachedUrl, then the current URL. The first two get the user token
            // added, and the current URL is loaded as is.
            if (resultCode == Activity.RESULT_OK) {
                String backUrl = null;
                if (data != null) {
                    backUrl = data.getStringExtra("back_url");
                }
                if (!TextUtils.isEmpty(backUrl)) {
                    loadUrl(backUrl, true, true);
                } else {
                    if (!TextUtils.isEmpty(WebViewUtils.cachedUrl)) {
                        loadUrl(WebViewUtils.cachedUrl, true, true);
                        // Cleared after one use so that a later DOWNLOAD_REQUEST result cannot
                        // reload the same cached page.
                        WebViewUtils.cachedUrl = null;
                    } else {
                        loadUrl(currentUrl, true, false);
                    }
                }
                Logger.info(TAG, "back url =  " + backUrl);
            } else {
                // A cancelled sign-in closes the screen; for any other cancel the page is reloaded
                // only if the WebView still shows currentUrl, otherwise the activity closes.
                if (data != null && data.getBooleanExtra("LOGIN_CANCELED", false)) {
                    activity.finish();
                    return;
                }

                if (!TextUtils.isEmpty(currentUrl) &&
                        TextUtils.equals(currentUrl, webView.getUrl())) {
                    webView.reload();
                } else {
                    activity.finish();
                }
            }

        } else if (requestCode == FILE_CHOSEN) {
            // Whichever callback is waiting gets the result and is cleared, so the WebView gets
            // exactly one value for each chooser request; a cancel sends null, which resets the
            // page's file input.
            if (resultCode == Activity.RESULT_OK && data != null) {
                 if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(data.getData());
                    uploadCallback = null;
                } else if(filePathCallback != null) {
                     Uri[] uriValue;
                     try {
                         // A null data string makes Uri.parse throw; the catch turns that into a
                         // null array for the callback.
                         uriValue = new Uri[] { Uri.parse(data.getDataString()) };
                     } catch (Exception e) {
                         uriValue = null;
                     }
                     filePathCallback.onReceiveValue(uriValue);
                     filePathCallback = null;
                 }
            } else {
                if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(null);
                    uploadCallback = null;
                } else if(filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        } else if (requestCode == DOWNLOADING_CALL_BACK_REQUEST) {
            // Runs for any result code, cancel included, and always reports ret 0 with the stored
            // callId.
            JSONObject retObj = new JSONObject();
            try {
                retObj.put("id", callId);
                retObj.put("ret", 0);
                sendResultToWeb(retObj);
                callId = null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(requestCode == PROMPT_FILE_REQUEST) {
            // A picked file whose path can be resolved goes to PostResultRunnable on a new thread;
            // an empty path or a cancelled pick answers the waiting prompt with null and clears
            // it.
            if (resultCode == Activity.RESULT_OK && data != null && pendingPrompt != null) {
                Uri uri = data.getData();
                String path = WebViewUtils.getFilePathFromUri(getActivity(), uri);
                if (!TextUtils.isEmpty(path)) {
                    new Thread(new PostResultRunnable(this, path)).start();
                } else {
                    pendingPrompt.confirm(null);
                    pendingPrompt = null;
                }
            } else {
                pendingPrompt.confirm(null);
                pendingPrompt = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Status numbers passed to the host are opaque here and only tell it which control was
        // used.
        switch (v.getId()) {
        case R.id.action_btn:
            showMenu(v);
            WebViewUtils.host.onPageStatus(300008);
            break;
        case R.id.rl_web_fail_root:
            if (webView != null) {
                // Setting both marks to -1 means the next start cannot match errorStartNum and
                // every finish is greater than errorFinishNum, so the reload shows the page again.
                errorStartNum = errorFinishNum = -1;
                webView.reload();
            }
            WebViewUtils.host.onPageStatus(300004);
            break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        startTime=System.currentTimeMillis();
        Bundle args = getArguments();
        if(args!=null) {
            targetUrl = args.getString("EXTRA_STRAT_URL");
            fixLabel = args.getBoolean("EXTRA_IS_FIXLABEL", false);
            resetActionBar = args.getBoolean("EXTRA_RESET_ACTIONBAR", true);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        requireActivity().onCreateContextMenu(menu, v, menuInfo);
        if (v instanceof WebView) {
            WebView.HitTestResult result = ((WebView)v).getHitTestResult();
            if (result != null) {
                int type = result.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                    String url=result.getExtra();

                    menu.add(0, 1, 0, R.string.c_save_to_local).setOnMenuItemClickListener(new SaveImageMenuListener(url));

                }
            }
        }
    }

    /**
     * Callback waiting for the result of onShowFileChooser; only one can be pending, since a new
     * chooser request answers the old one with null.
     */
    ValueCallback<Uri[]> filePathCallback = null;
    ValueCallback<Uri> uploadCallback = null;
    /**
     * MIME filter for the chooser intent; the accept types a page asks for are not read.
     */
    private String acceptType = "*/*";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.web_frag_web_view, null);

        WebViewUtils.host.onPageStatus(300021);

        // The host is told about the start URL as given, before addHttpSchemeIfNo changes it.
        String url = targetUrl;
        WebViewUtils.host.onCallback(300022, url);


        targetUrl = WebViewUtils.addHttpSchemeIfNo(targetUrl);

        Logger.info(TAG, new StringBuilder("target url = ")
                .append(targetUrl)
                .append(", label = ")
                .append(label)
                .toString());

        // Replaces the action bar content with a custom view holding the title and menu button, a
        // transparent background and a close icon for Up.
        if (resetActionBar) {
            activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            actionBar.setHomeAsUpIndicator(R.drawable.web_ic_actionbar_close);

            int menuBtnSize = getResources().getDimensionPixelSize(R.dimen.web_actionbar_btn_size);

            // Full width and button-size height, with the custom view placed at the right.
            ActionBar.LayoutParams layoutParam =
                    new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            menuBtnSize, Gravity.RIGHT);

            View view = activity.getLayoutInflater().inflate(R.layout.web_pnl_menu_btn, null, false);

            actionButton = (ImageView) view.findViewById(R.id.action_btn);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            actionBar.setCustomView(view, layoutParam);
            actionButton.setOnClickListener(this);
            // Hidden until onPageStarted shows it again when showShareButton is true.
            if (!showShareButton) actionButton.setVisibility(View.GONE);
        }
        // Style is applied from the start URL before the WebView exists, so the action bar and
        // full-screen state match the first page from the beginning.
        if (!TextUtils.isEmpty(targetUrl)) {
            applyPageStyle(targetUrl);
        }

        if (!TextUtils.isEmpty(targetUrl)) {
            try {
                applyPageStyle(targetUrl);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        customViewRoot = (RelativeLayout) rootView.findViewById(R.id.rl_web_custom_root);
        failView = rootView.findViewById(R.id.rl_web_fail_root);
        failView.setOnClickListener(this);
        videoLoadingView = LayoutInflater.from(activity).inflate(R.layout.web_pnl_video_loading, null);

        webView = (WebView) rootView.findViewById(R.id.webView);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        WebSettings ws = webView.getSettings();
        ws.setSupportZoom(true);//是否支持用户缩放页面
        ws.setBuiltInZoomControls(true);//设置内置缩放
        ws.setDisplayZoomControls(false);

        // MIXED_CONTENT_COMPATIBILITY_MODE exists only from API 21; older versions keep their own
        // mixed-content behaviour.
        if(Build.VERSION.SDK_INT>=21){
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        ws.setDomStorageEnabled(true);
        ws.setJavaScriptEnabled(true);
        // The host's page URL string is appended to the default user agent after a space.
        String origUserAgent = ws.getUserAgentString();
        String appendedUserAgent = origUserAgent + " " + WebViewUtils.host.getPageUrl();
        // Removes every semicolon from the whole agent string, the platform part included;
        // "Mozilla/5.0 (Linux; Android 10)" becomes "Mozilla/5.0 (Linux Android 10)".
        if(stripAgentSemicolon){
            ws.setUserAgentString(appendedUserAgent.replaceAll(";",""));
        }else{
            ws.setUserAgentString(appendedUserAgent);
        }
        // App cache path is built from the package name under /data/data.
        String cache = "/data/data/"+getActivity().getPackageName()+"/cache";
        ws.setAppCachePath(cache);
        ws.setAppCacheEnabled(true);
        chromeClient = new CustomChromeClient();
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setDownloadListener(this);
        // One JsBridge object is exposed under three names, so window.payment, window.CAMCARDWEB
        // and window.CCNative all reach the same methods; scripts in this class call it through
        // payment and CAMCARDWEB.
        Object obj = new JsBridge();
        webView.addJavascriptInterface(obj, "payment");
        webView.addJavascriptInterface(obj, "CAMCARDWEB");
        webView.addJavascriptInterface(obj, "CCNative");

        // The first load goes through the same dispatcher as link taps; finishIfFailed true closes
        // the activity when the start URL is not loaded in the WebView.
        overrideUrl(targetUrl, true);
        // Needed for onCreateContextMenu to fire on a long press in the page.
        registerForContextMenu(webView);
        if (!TextUtils.isEmpty(label) && titleView != null) {
            titleView.setText(label);
        }

        // WebView callbacks run on the main thread after onCreateView returns, so looking up the
        // progress bar after the load has started still comes before the first onProgressChanged.
        progressBar = (ProgressBar) rootView.findViewById(R.id.pgbar_progress);
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (pendingPrompt != null) {
            pendingPrompt.confirm(null);
            pendingPrompt = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            ViewGroup viewGroup = (ViewGroup) webView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(webView);
            }
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype,
                                long contentLength) {
        String fileName = "download";
        try {
            URL aURL = new URL(url);
            String path = aURL.getPath();
            // Example: path "/files/report.pdf" gives "report.pdf"; path "/" splits into an empty
            // array, so the name stays "download".
            String[] paths = path.split("/");

            if (paths != null && paths.length > 0) {
                fileName = paths[paths.length - 1];
            }

        } catch (Exception e) {
            Logger.info(TAG, e);
        }


        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        request.allowScanningByMediaScanner();

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // Saved to the public Downloads folder and shown in the notification shade on completion.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        try {
            dm.enqueue(request);
            Toast.makeText(activity, R.string.web_a_msg_start_download, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.debug(TAG, "Exception", e);
            Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(mIntent);
            } catch (Exception eec) {
                Logger.debug(TAG, eec);
            }
        }

        Logger.info(TAG, "onDownloadStart put to system : " + url);

        // When the start URL itself is a download, the page has nothing to show, so the activity
        // closes after handing the download over.
        if (url.equals(targetUrl)) {
            activity.finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button shows the close icon set in onCreateView, so it finishes the activity
        // instead of going back in web history.
        if (item.getItemId() == android.R.id.home) {
            WebViewUtils.host.onPageStatus(300007);
            activity.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMS) {
            if (grantResults.length > 0) {
                for(int index = 0; index < permissions.length; ++index) {
                    if (TextUtils.equals(permissions[index],
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(),
                                permissions[index]) == PackageManager.PERMISSION_GRANTED) {
                            locationRunnable.setPermissionGranted(true);
                        } else {
                            locationRunnable.setPermissionGranted(false);
                        }
                        locationRunnable.run();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs after the permission answer. If permission was granted, it shows a progress dialog on
     * the UI thread and starts a LocationClient that reports to this fragment. If not, it sends
     * the location data back without coordinates.
     */
    class LocationRunnable implements Runnable {
        final WebViewFragment fragment = WebViewFragment.this;
        Activity activity;
        CallWebCallback callback;
        CallWebDataLocation locationData;
        private boolean permissionGranted;

        public LocationRunnable(Activity activity, Fragment fragment, CallWebCallback callback, CallWebDataLocation locationData) {
            this.activity = activity;
            this.callback = callback;
            this.locationData = locationData;
        }

        public void run() {
            // Reset at the start of every run; onLocation sets it to true when a fix arrives.
            locationPending = false;
            if (permissionGranted) {
                activity.runOnUiThread(new ShowDialogRunnable(this));
                // A new client is made on every run and replaces any earlier locationHelper.
                locationHelper = new LocationClient(activity);
                locationHelper.setCallback(WebViewFragment.this);
                locationHelper.requestLocation();
            } else {
                if (callback != null) {
                    callback.onCallWebData(locationData);
                }
            }
        }

        public void setPermissionGranted(boolean granted) {
            permissionGranted = granted;
        }
    }

    private LocationRunnable locationRunnable;

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    LocationClient locationHelper;
    ProgressDialog2 progressDialog;
    private CallWebCallback locationCallback;
    private CallWebDataLocation callWebLocation;

    boolean locationPending = false;

    @Override
    public void onLocation(LocationInfo info) {
        locationPending = true;
        locationHelper.stopUpdates();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (locationCallback != null && callWebLocation != null) {
            CallWebDataLocation.Coords coords = new CallWebDataLocation.Coords(null);
            if (info != null) {
                coords.latitude = info.getLatitude();
                coords.longitude = info.getLongitude();
            }
            callWebLocation.coords = coords;
            locationCallback.onCallWebData(callWebLocation);
        }
    }

    @Subscribe
    public void onWXSend(BaseResp resp) {
        Logger.info(TAG, new StringBuilder("onWXSend finish ")
                .append(resp.errCode).append(" ")
                .append(resp.errStr)
                .toString());
        int ret = -2;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            ret = 0;
        }
        JSONObject retObj = new JSONObject();
        try {
            retObj.put("ret", "" + ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendResultToWeb(retObj);
    }

    /**
     * Refreshes the URL-source line in the popup header; it does nothing until showMenu has
     * created urlSourceView and hides the line when there is no source.
     */
    private void updateUrlSource() {
        String source = WebViewUtils.getUrlSource(webView.getUrl());
        if (urlSourceView != null) {
            if (TextUtils.isEmpty(source)) {
                urlSourceView.setVisibility(View.GONE);
            } else {
                String text = getString(R.string.web_a_label_menu_url_source, source);
                urlSourceView.setText(text);
                urlSourceView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Full-screen mode hides the action bar, makes the status bar translucent for a
     * WebViewActivity, applies notch handling from API 28 and sets the full-screen UI flag.
     * Otherwise the bar is hidden only when camcard_hide_bar equals "1".
     */
    private void applyPageStyle(String url) {
        try {
            if (fullScreen) {
                setActionBarVisible(false);
                Activity activity = getActivity();
                if (activity instanceof WebViewActivity){
                    ((WebViewActivity)activity).setTranslucentStatusBar();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//android 9
                    getActivity();
                    if (NotchUtils.hasNotch()) {
                        NotchUtils.applyNotchMode(getActivity());//适配刘海屏幕
                    }
                }
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                // "?camcard_hide_bar=1" hides the bar, while "=0" or no parameter shows it; a null
                // URL or one whose query cannot be read, such as mailto:, throws into the catch
                // and nothing changes.
                Uri uri = Uri.parse(url);
                String hideBar = uri.getQueryParameter("camcard_hide_bar");
                setActionBarVisible(!TextUtils.equals(hideBar, "1"));
            }
        }catch (Exception e){
            e.printStackTrace();
            Logger.debug(TAG,"exception >>> onPageStarted url "+url);
        }
    }

    /**
     * Dispatches popup menu ids; each case first reports its own status number to the host.
     */
    void handleMenuItem(int itemId) {

        switch (itemId) {
        case MENU_REFRESH:
            WebViewUtils.host.onPageStatus(300009);

            if (webView != null) {
                // Same reset as tapping the failure view, so a refresh after an error can show the
                // page again.
                errorStartNum = errorFinishNum = -1;
                webView.reload();
            }
            break;
            case MENU_SHARE_DETAIL:
                WebViewUtils.host.onPageStatus(300011);
                // Results come back under DOWNLOAD_REQUEST, so onActivityResult reloads a back URL
                // or the current page afterwards; the last argument picks the variant, 0 here and
                // 1 for MENU_SHARE_CC.
                WebUrlRedirectActivity.shareUrlItem(activity, this, shareItem, DOWNLOAD_REQUEST, 0);
                break;
            case MENU_SHARE_TO_CONTACTS:
                WebViewUtils.host.onPageStatus(300013);
                shareToContacts(shareItem, null);
                break;
            case MENU_COPY_TO_CLIPBOARD:
                WebViewUtils.host.onPageStatus(300010);
                // Copies the sharable form of the WebView's current URL and shows a toast saying
                // whether the copy worked.
                boolean success = ColorResolver.copyText(activity, WebViewUtils.getSharableUrl(webView.getUrl()));
                Toast.makeText(activity, success ? R.string.web_a_msg_copy_link_success : R.string.web_a_msg_copy_link_fail, Toast.LENGTH_SHORT).show();
                break;
            case MENU_SHARE_CC:
                WebUrlRedirectActivity.shareUrlItem(activity, this, shareItem, DOWNLOAD_REQUEST, 1);
                break;
        }

    }

    private boolean isTrustedUrl(String url) {
        if(TextUtils.isEmpty(url)) return false;
        for (String h : TRUSTED_HOSTS) {
            if (url.startsWith(h)) {
                return true;
            }
        }
        return false;
    }

    public void setPendingData(String data) {
        this.pendingData = data;
    }

    /**
     * Non-null while a search-result page is being timed; onPageFinished cancels it and
     * overrideUrl will not arm a second one.
     */
    Timer searchTimer;

    /**
     * Example: "...?full_screen=1" turns full screen on; a later "...?full_screen=0" leaves it on,
     * because the flag is only checked while it is still false.
     */
    private void checkFullScreen(String url) {
        try {
            Uri uri = Uri.parse(url);
            String fullScreen = uri.getQueryParameter("full_screen");
            if (!this.fullScreen) {
                this.fullScreen = TextUtils.equals(fullScreen, "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a known share target component name or internal share id into a short way label and
     * logs it; an unknown target logs an empty object.
     */
    void reportShareWay(String target) {
        JSONObject o = new JSONObject();
        try {
            if ("com.tencent.mobileqq.activity.JumpActivity".equals(target)) {
                o.put("way", "qq");
            } else if ("com.tencent.mm.ui.tools.ShareImgUI".equals(target)) {
                o.put("way", "wechat");
            } else if ("com.tencent.mm.ui.tools.ShareToTimeLineUI".equals(target)) {
                o.put("way", "moment");
            } else if ("com.sina.weibo.composerinde.ComposerDispatchActivity".equals(target)) {
                o.put("way", "weibo");
            } else if ("share_copy_link".equals(target)) {
                o.put("way", "copy");
            } else if ("share_cc_more".equals(target)) {
                o.put("way", "more");
            } else if ("share_cc_contact".equals(target)) {
                o.put("way", "cc");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogAgent.action("Share", "share_way", o);
    }

    /**
     * Stores the page settings and applies the style at once. Before attach getActivity() is null,
     * so setActionBarVisible does nothing and the full-screen branch throws inside
     * applyPageStyle's try; onCreateView applies the style again later.
     */
    public void initPage(String url, String label, boolean fixLabel, boolean showShareButton,
                         boolean stripAgentSemicolon, boolean fullScreen) {
        targetUrl = url;
        this.label = label;
        this.fixLabel = fixLabel;
        this.showShareButton = showShareButton;
        this.stripAgentSemicolon = stripAgentSemicolon;
        this.fullScreen = fullScreen;
        checkFullScreen(url);
        applyPageStyle(url);
    }

    /**
     * Returns quietly when detached; the sharing runs through runOnUiThread because callApp calls
     * this from the JavaScript bridge thread.
     */
    private void shareToContacts(UrlShareItem item, String from) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        WebCCShare share = new WebCCShare(activity.getString(R.string.cc_670_title_shore_to_contacts),
                activity.getResources().getDrawable(R.drawable.ic_contacts60x60_copy), item);
        activity.runOnUiThread(new ShareToContactsRunnable(this, item, from, share, activity));
    }

    /**
     * Copies a share item into SharedData in a form suited to the target app type. Targets of
     * neither type leave data unchanged.
     */
    final void fillSharedData(String target, SharedData data, boolean logEvent, UrlShareItem item) {
        if (ISShare.isWeChatAppType(target)) {
            WebViewUtils.host.onPageStatus(300014);
            if ("com.tencent.mm.ui.tools.ShareToTimeLineUI".equals(target)) {
                // Logged component joins package and activity class with File.separator, which is
                // "/" on Android.
                String component = "com.tencent.mm" + File.separator + "com.tencent.mm.ui.tools.ShareToTimeLineUI";
                WebViewUtils.host.onCallback(300017, component);
                if (logEvent) {
                    LogAgent2.logEvent(201212,
                            "com.tencent.mm" + File.separator + "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                }
            } else {
                WebViewUtils.host.onCallback(300017, "com.tencent.mm");
                if (logEvent) {
                    LogAgent2.logEvent(201212, "com.tencent.mm");
                }
            }
            data.url = item.url;
            data.title = item.title;
            data.description = item.description;
            // Only one field is filled in: with an empty title the URL becomes the title and an
            // empty description stays empty; with a title set, an empty description gets the URL.
            if (TextUtils.isEmpty(data.title)) {
                data.title = item.url;
            } else if (TextUtils.isEmpty(data.description)) {
                data.description = item.url;
            }
            data.thumb = item.thumb;
        } else if (ISShare.isQQAppType(target)) {
            // A thumbnail path that points to no file is replaced with the bundled logo, decoded
            // at half size (inSampleSize 2) and written as PNG to IM_THUMB_DIR/webviewtemp.png,
            // overwriting any earlier copy.
            if (!TextUtils.isEmpty(item.thumb) && !new File(item.thumb).exists()) {
                Context context = getContext();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ccandroidlogo, options);
                File file = new File(IM_THUMB_DIR, "webviewtemp.png");
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                if (file.exists()) {
                    file.delete();
                }
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                item.thumb = file.getAbsolutePath();
            }
            data.title = item.title;
            data.description = item.description;
            data.url = item.url;
            // The thumbnail sent is item.thumbUrl; the regenerated file above is recorded only in
            // item.thumb.
            data.thumb = item.thumbUrl;
        }
    }

    class CustomWebViewClient extends WebViewClient {
        final WebViewFragment fragment = WebViewFragment.this;

        @Override
        public void onLoadResource(WebView view, String url) {
            Logger.debug(TAG,"onLoadResource url="+url);
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!fixLabel) {
                if (titleView != null) {
                    titleView.setText(webView.getTitle());
                }
            }
            finishNum += 1;

            // Example: a trusted start URL finishing 2500 ms after onCreate sends the host
            // "2500ms" and logs the event; at 1500 ms only the event is logged.
            if(startTime > 0){
                int time = (int) (System.currentTimeMillis()-startTime);
                if(isTrustedUrl(targetUrl) ){
                    if(time>2000) {
                        WebViewUtils.host.onCallback(100613, time+"ms");
                    }
                    LogAgent2.logEvent(201215,time+"ms");
                }
                Logger.debug(TAG,"webview url="+url+ "  load time="+time+"ms");
                startTime = 0;
            }
            Logger.info(TAG, new StringBuilder("onPageFinished ")
                    .append(finishNum)
                    .append(" : ")
                    .append(url)
                    .toString());
            // Worked case: after an error marked finish 1, the failing page's own finish makes
            // finishNum 1, which is not greater, so the failure view stays; the next finish, 2,
            // brings the page back.
            if (finishNum > errorFinishNum && !pageLoaded) {
                webView.setVisibility(View.VISIBLE);
                failView.setVisibility(View.GONE);
            }

            // For this one external page prefix, a script wires its back button to call
            // CAMCARDWEB.finish and then go back in history; the script uses the page's own $
            // function.
            if (url.startsWith("https://zmcustprod.zmxy.com.cn/auth")) {
                webView.loadUrl("javascript:function ccapi(){CAMCARDWEB.finish();}" +
                        "$(\".jump-back-btn\").on(\"click\",function(){ccapi();window.history.go(-1);return false;})");
            }

            pageLoaded = true;

            // A search timer still armed means the search page finished before the timer fired, so
            // the timer is cancelled and a trace is logged.
            if (searchTimer != null) {
                searchTimer.cancel();
                searchTimer.purge();
                searchTimer = null;
                LogAgent.trace("CCCardView", "search_result", LogAgent.json()
                        .add("from", "google")
                        .get());
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            try {
                applyPageStyle(url);
            }catch (Exception e){
                e.printStackTrace();
                Logger.info(TAG,"exception >>> onPageStarted url "+url);
            }

            if (showShareButton && actionButton != null) {
                actionButton.setVisibility(View.VISIBLE);
            }
            startNum += 1;
            // The first start after an error equals errorStartNum, so that start keeps the failure
            // view showing; any later start hides it.
            if (startNum == errorStartNum) {
                webView.setVisibility(View.GONE);
                failView.setVisibility(View.VISIBLE);
            } else if (startNum > errorStartNum) {
                failView.setVisibility(View.GONE);
            }
            Logger.info(TAG, new StringBuilder("onPageStarted ")
                    .append(startNum)
                    .append(" : ")
                    .append(url)
                    .toString());

            currentUrl = url;
            // The menu button stays disabled while the new page has no share data.
            if (actionButton != null) actionButton.setEnabled(false);
            shareItem = new UrlShareItem();

            pageLoaded = false;

            WebViewUtils.host.onPageStatus(300000);
        }

        @Override
        public void onReceivedError(WebView view,
                                    int errorCode,
                                    String description,
                                    String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
            // Example: with 3 starts and 2 finishes, the marks become 4 and 3; the next start (4)
            // keeps the failure view and only a finish above 3 shows the page again.
            errorStartNum = startNum + 1;
            errorFinishNum = finishNum + 1;
            webView.setVisibility(View.GONE);
            failView.setVisibility(View.VISIBLE);

            WebViewUtils.host.onPageStatus(300002);
            WebViewUtils.host.onCallback(300003, failingUrl);

            Logger.info(TAG, "onReceivedError: "
                    + errorCode
                    + " = "
                    + description
                    + " fail url = "
                    + failingUrl
                    + ", start_num = " + errorStartNum
                    + ", finish_num = " + errorFinishNum);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            String url = view.getUrl();
            if (TextUtils.isEmpty(url) || sslDialogShown) {
                handler.cancel();
            } else {
                String host;
                try {
                    URL aURL = new URL(url);
                    host = aURL.getHost();
                } catch (Exception e) {
                    host = url.replace("https://", "");
                    int index = host.indexOf('/');
                    if (index > 0) {
                        host = host.substring(0, index);
                    }
                }

                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(getActivity());

                builder.setTitle(R.string.mp_a_title_notification);
                String errMsg = "Unkown";
                // The message names the primary error; any value not listed stays "Unkown".
                switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    errMsg = "SSL_NOTYETVALID";
                    break;
                case SslError.SSL_EXPIRED:
                    errMsg = "SSL_EXPIRED";
                    break;
                case SslError.SSL_IDMISMATCH:
                    errMsg = "SSL_IDMISMATCH";
                    break;
                case SslError.SSL_UNTRUSTED:
                    errMsg = "SSL_UNTRUSTED";
                    break;
                case SslError.SSL_DATE_INVALID:
                    errMsg = "SSL_DATE_INVALID";
                    break;
                case SslError.SSL_INVALID:
                    errMsg = "SSL_INVALID";
                    break;
                }
                builder.setMessage(getString(R.string.msg_ssl_security_error, errMsg));
                // Not cancelable, so the handler is answered only through the stop button (cancel)
                // or the continue button (proceed).
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.btn_stop_loading, new CancelClickListener(this, handler, view));
                builder.setPositiveButton(R.string.btn_continue_loading, new ProceedClickListener(this, handler));
                builder.show();
                sslDialogShown = true;
            }

            Logger.info(TAG,"onReceivedSslError and proceed");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return overrideUrl(url, false);
        }
    }

    /**
     * Builds the popup once, with refresh, share and copy-link items and a URL-source header, then
     * runs a metadata script and shows the popup anchored to the given view or, for the menu key,
     * to the action button.
     */
    private void showMenu(View v) {
        if (popupMenu == null) {
            MenuItemList menuItems = new MenuItemList(activity);
            menuItems.addItem(new MenuItem2(MENU_REFRESH, getString(R.string.web_a_label_menu_refresh)));

            String pageUrl = WebViewUtils.host.getPageUrl();
            if (pageUrl != null) {
                pageUrl.toLowerCase().contains("camcard");
            }

            menuItems.addItem(new MenuItem2(MENU_SHARE_TO_CONTACTS, getString(R.string.web_a_label_menu_share)));
            menuItems.addItem(new MenuItem2(MENU_COPY_TO_CLIPBOARD, getString(R.string.web_a_label_menu_copy_link)));

            View view = LayoutInflater.from(activity).inflate(R.layout.web_menu_url_source, null);
            urlSourceView = (TextView)view.findViewById(R.id.tv_webview_menu_url_source);
            updateUrlSource();
            pageUrl = WebViewUtils.host.getPageUrl();
            // The fourth argument is whether the host page URL contains a given substring,
            // compared in lower case.
            popupMenu = new PopupMenu(activity, menuItems, false, (pageUrl != null && pageUrl.toLowerCase().contains("camscanner")), view);

            popupMenu.setItemClickListener(new MenuItemListener(this));
        }

        // Skipped while the failure view shows. The script prefers og:title, then document.title;
        // og:description, then a description meta; og:image, then the first img src. It returns
        // the values through payment.getHtmlShareItem.
        if (failView.getVisibility() != View.VISIBLE) {
            webView.loadUrl("javascript:(function (){" +
                    "var title = document.querySelector('meta[property=\"og:title\"]');" +
                    "title = title?title.getAttribute('content'):'';" +
                    "title = title?title:document.title||'';" +
                    "var description = document.querySelector('meta[property=\"og:description\"]');" +
                    "description = description?description.getAttribute('content'):'';" +
                    "description = description?description:document.querySelector('meta[property=\"description\"]')?document.querySelector('meta[property=\"description\"]').getAttribute('content')||'':'';" +
                    "var image = document.querySelector('meta[property=\"og:image\"]');" +
                    "image = image?image.getAttribute('content'):'';" +
                    "image = image?image:(document.getElementsByTagName('img')[0]||0).src||'';" +
                    "window.payment.getHtmlShareItem(title,description,image);" +
                    "})();");

            Logger.info(TAG, "loadGetShareItemJS load js");
        }

        if (v != null) {
            popupMenu.show(v, 4);
        } else {
            popupMenu.showAt(actionButton, 4);
        }
    }

    /**
     * Back first leaves full-screen video, then goes back in web history and sets goingBack;
     * returning false lets the activity handle the key. Menu opens the popup only while the share
     * button is enabled and visible.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (chromeClient.exitCustomView()) {
                return true;
            }
            if (webView != null && webView.canGoBack()) {
                WebViewUtils.host.onPageStatus(300005);
                webView.goBack();
                goingBack = true;
                return true;
            } else {
                WebViewUtils.host.onPageStatus(300006);
            }

        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (showShareButton && actionButton.isEnabled() && actionButton.getVisibility() == View.VISIBLE) {
                showMenu(null);
                return true;
            }

        }
        return false;
    }

    /**
     * URLs that WebUrlRedirectActivity.handleInternalUrl claims are not loaded here. With redirect
     * true the user token is added first; then the URL is loaded, checked for full screen,
     * reported to the host and shown in the source line.
     */
    private void loadUrl(String url, boolean redirect, boolean handleAfterLogin) {
        if (WebUrlRedirectActivity.handleInternalUrl(activity, this, url, DOWNLOAD_REQUEST)) {
            return;
        }

        if (redirect) {
            currentUrl = WebViewUtils.handleUrlWithUserToken(url, handleAfterLogin);
        } else {
            currentUrl = url;
        }

        webView.loadUrl(currentUrl);
        checkFullScreen(currentUrl);
        WebViewUtils.host.onCallback(300001, currentUrl);
        updateUrlSource();
    }
    /**
     * Decides for one URL whether to close the screen, load it in the WebView or hand it to
     * another app, checking the rules in the order written. It returns false only for null.
     */
    private boolean overrideUrl(String url, boolean finishIfFailed) {
        if (url == null) {
            return false;
        }
        // A URL DownloadUtil.isCamcardWebUrl accepts is never loaded here; if it is not the start
        // URL it is passed to DownloadUtil.forwardToApplication and this screen stays open.
        if (DownloadUtil.isCamcardWebUrl(url)) {
            if (url.equals(targetUrl)) {
                // the page was the link alone: the link screen opens it, after a sign-in check it may ask, as this page closes
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url), getActivity(), WebUrlRedirectActivity.class));
                getActivity().finish();
            } else {
                DownloadUtil.forwardToApplication(getActivity(), url);
            }
            return true;
        } else if (url.startsWith("https://www.google.com/search?q=") && searchTimer == null) {
            searchTimer = new Timer();
            BingSearchTimerTask task = new BingSearchTimerTask(this);
            searchTimer.schedule(task, 5000);
        }
        Logger.info(TAG, "overridingUrlLoading - > " + url);
        String lowerCaseUrl = url.toLowerCase();
        // Compared in lower case over two hosts and both schemes; the params and sign query values
        // go back to the caller as result extras and the activity closes.
        if (lowerCaseUrl.startsWith("https://oauth.webapp-a.example/oauth2/zmxy/verify_callback") ||
                lowerCaseUrl.startsWith("https://oauth.webapp-b.example/oauth2/zmxy/verify_callback") ||
                lowerCaseUrl.startsWith("http://oauth.webapp-a.example/oauth2/zmxy/verify_callback") ||
                lowerCaseUrl.startsWith("http://oauth.webapp-b.example/oauth2/zmxy/verify_callback")) {
            Uri uri = Uri.parse(url);
            Intent resultData = new Intent();
            Bundle args = new Bundle();
            args.putString("params", uri.getQueryParameter("params"));
            args.putString("sign", uri.getQueryParameter("sign"));
            resultData.putExtras(args);
            getActivity().setResult(Activity.RESULT_OK, resultData);
            getActivity().finish();
            return true;
        }
        boolean handled = false;
        String sUrlM = url.toLowerCase();

        boolean playStoreAvailable = false;
        // Store links go to the store app only if the com.android.vending package is installed; a
        // lookup that fails or throws counts as not installed.
        if (sUrlM.contains("https://play.google.com/store")) {
            Context context = this.activity.getApplicationContext();
            if (context != null) {
                try {
                    context.getPackageManager().getPackageInfo("com.android.vending", 0);
                    playStoreAvailable = true;
                } catch (PackageManager.NameNotFoundException e) {
                    playStoreAvailable = false;
                } catch (RuntimeException e) {
                    Logger.debug("EnviromentUtils", "RuntimeException", e);
                    playStoreAvailable = false;
                }
            }
            Logger.info("EnviromentUtils", "isGooglePlayStoreAvailable = " + playStoreAvailable);
        }
        if (sUrlM.contains("https://play.google.com/store") && playStoreAvailable) {
            try {
                Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mIntent.setPackage("com.android.vending");
                startActivity(mIntent);
            } catch (Exception ex) {
                Logger.debug(TAG, ex);
                loadUrl(url, finishIfFailed, false);
                handled = true;
            }

            Logger.info(TAG, "jump to gp: " + url);
        } else if (sUrlM.contains("_page_render=native")) {
            Logger.info(TAG, "shouldOverrideUrlLoading _page_render = " + url);
            if (url.toLowerCase().contains(".apk")) {
                loadUrl(url, finishIfFailed, false);
                handled = true;
            } else {
                try {
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(mIntent);
                } catch (Exception ex) {
                    Logger.debug(TAG, ex);
                }
            }
        } else if (sUrlM.startsWith("http")) {

            Logger.info(TAG, "shouldOverrideUrlLoading http = " + url);
            // Right after a back press, a request for the page being left means a redirect bounced
            // back to it, so history goes back one more step.
            if (goingBack) {
                goingBack = false;
                Logger.info(TAG, new StringBuilder("shouldOverrideUrlLoading onGoBack: ")
                        .append(url)
                        .append(", ")
                        .append(currentUrl)
                        .toString());
                if (url.equals(currentUrl)) {
                    webView.goBack();
                    Logger.info(TAG, "shouldOverrideUrlLoading redirect goback more");
                    return true;
                }
            }
            loadUrl(url, false, false);
            handled = true;
        } else if (sUrlM.startsWith("mailto")) {
            Logger.info(TAG, "shouldOverrideUrlLoading mailto " + url);
            Intent intent;
            MailTo mailTo;
            try {
                // A parsed mailto fills recipient, body, subject and cc into an ACTION_SEND
                // message; if parsing throws, an ACTION_SENDTO with the raw URI and empty subject
                // and text is used.
                mailTo = MailTo.parse(url);
                intent = new Intent(Intent.ACTION_SEND);

                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                intent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
                intent.setType("message/rfc822");
            } catch (Exception e) {
                Logger.info(TAG, "mUrl = " + url + ";" + e);
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(url));
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
            }

            try {
                startActivity(intent);
            } catch (Exception ex) {
                Logger.debug(TAG, ex);
            }

        } else {
            // Any other scheme, such as "tel:123", is offered to other apps with ACTION_VIEW;
            // failures are only logged.
            Logger.info(TAG, "shouldOverrideUrlLoading unknown " + url);
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            } catch (Exception ex) {
                Logger.debug(TAG, ex);
            }
        }

        // handled is true only when the URL was loaded in the WebView, so when the start URL goes
        // to another app (store, mail, unknown scheme) the activity closes behind it.
        if (finishIfFailed && !handled) {
            activity.finish();
        }
        return true;
    }

    public static void ignoreCode(int code) {
    }

    /**
     * Starts the update_token app call, with TokenCallback given the request data for the reply.
     */
    private void updateToken(final FragmentActivity activity, final WebViewFragment fragment, CallAppData data) {
        WebViewUtils.startAppCall(activity, fragment, data, "update_token", new TokenCallback(this, data));
    }

    /**
     * Chrome client that shows page video full screen in customViewRoot, drives the progress bar
     * and title, and starts the file chooser.
     */
    class CustomChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        CustomChromeClient() {
        }

        private FrameLayout videoContainer;
        private CustomViewCallback customViewCallback;
        private boolean inCustomView = false;

        /**
         * Read-modify-write of the window attributes, so only the full-screen and keep-screen-on
         * bits change and other flags stay as they were.
         */
        private void setFullscreen(boolean fullscreen) {
            if (fullscreen) {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                activity.getWindow().setAttributes(attrs);
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } else {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                activity.getWindow().setAttributes(attrs);
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }

        @Override
        public View getVideoLoadingProgressView() {
            if (videoLoadingView != null) {
                videoLoadingView.setVisibility(View.VISIBLE);
                return videoLoadingView;
            } else {
                return super.getVideoLoadingProgressView();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            onHideCustomView();
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            return false;
        }

        @Override
        public void onHideCustomView() {
            webView.setVisibility(View.VISIBLE);
            customViewRoot.removeAllViews();
            customViewRoot.setVisibility(View.GONE);

            if (inCustomView) {
                webView.setVisibility(View.VISIBLE);
                customViewRoot.removeView(videoContainer);
                customViewRoot.setVisibility(View.GONE);

                if (customViewCallback != null && !customViewCallback.getClass().getName().contains(".chromium.")) {
                    customViewCallback.onCustomViewHidden();
                }

                inCustomView = false;

                videoContainer = null;
                customViewCallback = null;
                setFullscreen(false);
            }

        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            if (videoLoadingView != null) {
                videoLoadingView.setVisibility(View.GONE);
            }

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress >= 80) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Logger.info(TAG, "onReceivedTitle: " + title);

            if (!fixLabel && titleView != null) {
                titleView.setText(title);
            }

            if (shareItem != null) {
                shareItem.title = title;
                if (failView.getVisibility() != View.VISIBLE) {
                    webView.loadUrl("javascript:(function (){" +
                            "var title = document.querySelector('meta[property=\"og:title\"]');" +
                            "title = title?title.getAttribute('content'):'';" +
                            "title = title?title:document.title||'';" +
                            "var description = document.querySelector('meta[property=\"og:description\"]');" +
                            "description = description?description.getAttribute('content'):'';" +
                            "description = description?description:document.querySelector('meta[property=\"description\"]')?document.querySelector('meta[property=\"description\"]').getAttribute('content')||'':'';" +
                            "var image = document.querySelector('meta[property=\"og:image\"]');" +
                            "image = image?image.getAttribute('content'):'';" +
                            "image = image?image:(document.getElementsByTagName('img')[0]||0).src||'';" +
                            "window.payment.getHtmlShareItem(title,description,image);" +
                            "})();");

                    Logger.info(TAG, "loadGetShareItemJS load js");
                }
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (view instanceof FrameLayout) {
                FrameLayout frameLayout = (FrameLayout) view;
                View focusedChild = frameLayout.getFocusedChild();
                this.inCustomView = true;
                this.videoContainer = frameLayout;
                this.customViewCallback = callback;
                webView.setVisibility(View.INVISIBLE);
                customViewRoot.addView(
                        this.videoContainer,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                customViewRoot.setVisibility(View.VISIBLE);

                if (focusedChild instanceof VideoView) {
                    VideoView videoView = (VideoView) focusedChild;
                    videoView.setOnPreparedListener(this);
                    videoView.setOnCompletionListener(this);
                    videoView.setOnErrorListener(this);
                } else if (focusedChild instanceof SurfaceView) {
                    // For surface-based video, a script adds an ended listener that calls
                    // payment.notifyVideoEnd; the _last variable stops the same element from being
                    // bound twice, since a repeated var declaration keeps its existing value.
                    String s = "javascript:";
                    s += "var _ytrp_html5_video_last;";
                    s += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
                    s += "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {";
                    s += "_ytrp_html5_video_last = _ytrp_html5_video;";
                    s += "function _ytrp_html5_video_ended() {";
                    s += "payment.notifyVideoEnd();";
                    s += "}";
                    s += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
                    s += "}";

                    webView.loadUrl(s);
                }

                setFullscreen(true);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, FileChooserParams params)
        {
            Logger.info(TAG, "xxxxxx openFileInput");
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
            }
            uploadCallback = null;
            if(filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = filePath;
            Intent chooseIntent = new Intent(Intent.ACTION_GET_CONTENT);
            chooseIntent.addCategory(Intent.CATEGORY_OPENABLE);
            chooseIntent.setType(acceptType);
            startActivityForResult(Intent.createChooser(chooseIntent, getString(R.string.whichApplication)), FILE_CHOSEN);
            return true;
        }

        /**
         * Used by the back key: it closes full-screen video if any and reports whether it did.
         */
        public boolean exitCustomView() {
            if (inCustomView) {
                onHideCustomView();
                return true;
            }
            return false;
        }
    }

    /**
     * WebView calls these methods on its own JavaScript bridge thread, so work that touches views
     * is posted to the UI thread.
     */
    public class JsBridge {
        final WebViewFragment fragment = WebViewFragment.this;

        @JavascriptInterface
        public void finish() {
            Logger.debug(TAG,"javascript:onclick .jump-back-btn CAMCARDWEB.finish()");
            if (getActivity() != null){
                getActivity().finish();
            }
        }

        @JavascriptInterface
        public String config(String params) {
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    ConfigData data = new ConfigData(jsonObject);
                    String signature = TianShuAPI.md5Hex("ccnative_api_" + data.timestamp);
                    if (TextUtils.equals(signature, data.signature)) {
                        return Integer.toString(18);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @JavascriptInterface
        public String getAppInfo(String params) {
            JSONObject object = new JSONObject();

            try {
                object.put("client_app", clientApp);
                object.put("vendor", vendor);
                object.put("language", ColorResolver.getLanguage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object.toString();
        }


        @JavascriptInterface
        public void callApp(String params) {

            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    CallAppData data = new CallAppData(jsonObject);

                    String action = data.action;
                    BaseJsonObj dataJson = data.data;
                    if (data.close_web==0) {
                        callId = data.id;
                    }

                    JSONObject dataObj = dataJson != null?dataJson.getObj():null;
                    boolean handled = false;
                    if (TextUtils.equals("login", action)) {
                        WebViewUtils.startAppCall(getActivity(), WebViewFragment.this, data, action, null);

                    } else if (TextUtils.equals("jump", action)) {
                        ActionJumpData actionJumpData = new ActionJumpData(dataObj);

                        // Only the two private-message views get a WebCallbackAdapter for a reply;
                        // other jump views get no callback.
                        if (TextUtils.equals("SendPrivateMsg", actionJumpData.view) ||
                                TextUtils.equals("BatchSendPrivateMsg", actionJumpData.view)) {
                            WebViewUtils.startAppCall(getActivity(), WebViewFragment.this, data, action, new WebCallbackAdapter(this));
                        } else {
                            WebViewUtils.startAppCall(getActivity(), WebViewFragment.this, data, action, null);
                        }

                    } else {
                        if (TextUtils.equals("share", action)) {
                            ActionShareData shareData = new ActionShareData(dataObj);
                            UrlShareItem item = new UrlShareItem();
                            item.title = shareData.title;
                            item.description = shareData.desc;
                            item.thumbUrl = shareData.img;
                            item.url = shareData.url;
                            // Fills in missing share fields from the page through
                            // UrlShareItem.parseFromHtmlString before sharing.
                            UrlShareItem.parseFromHtmlString(webView, item.url, item.title, item.description, item.thumbUrl, item);
                            shareToContacts(item, shareData.from);
                        } else if (TextUtils.equals("toast", action)) {
                            ActionToastData toastData = new ActionToastData(dataObj);
                            Toast.makeText(WebViewFragment.this.getActivity(), toastData.msg, Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals("select_image", action)) {
                            new ActionSelectImageData(dataObj);
                        } else if (TextUtils.equals("capture", action)) {
                            new ActionCaptureData(dataObj);
                        } else if (TextUtils.equals("email", action)) {
                            ActionSendEmailData emailData = new ActionSendEmailData(dataObj);
                            // The subject goes into both EXTRA_SUBJECT and EXTRA_TITLE; the
                            // chooser result arrives as DOWNLOADING_CALL_BACK_REQUEST and is
                            // answered with ret 0 and the stored callId.
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("mailto:" + emailData.mail_to));
                            intent.putExtra(Intent.EXTRA_SUBJECT, emailData.subject);
                            intent.putExtra(Intent.EXTRA_TITLE, emailData.subject);
                            intent.putExtra(Intent.EXTRA_TEXT, emailData.content);
                            startActivityForResult(Intent.createChooser(intent, getString(R.string.cc_send_email)), DOWNLOADING_CALL_BACK_REQUEST);
                        } else if (TextUtils.equals("close_share", action)) {
                            // Returning here skips the close check at the end of the method.
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(new HideViewRunnable(this));
                        } else if (TextUtils.equals("location", action)) {
                            locationCallback = new CallWebListener(this);
                            callWebLocation = new CallWebDataLocation(null);
                            callWebLocation.id = data.id;

                            // When the permission is missing, the API is M or later, no rationale
                            // would be shown and it is marked as permanently denied, the page gets
                            // its reply at once with no coordinates; otherwise permission is
                            // requested and onRequestPermissionsResult continues.
                            if (!PermissionRequester.isPermissionGranted(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                                    && PermissionRequester.getApiLevel(getActivity()) >= Build.VERSION_CODES.M
                                    && !androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                                    && PermissionRequester.isDeniedPermanently(Manifest.permission.ACCESS_FINE_LOCATION, getActivity())) {
                                if (locationCallback != null) {
                                    locationCallback.onCallWebData(callWebLocation);
                                }
                            } else {
                                locationRunnable = new LocationRunnable(getActivity(), WebViewFragment.this, locationCallback, callWebLocation);
                                PermissionRequester.requestPermission(WebViewFragment.this, Manifest.permission.ACCESS_FINE_LOCATION,
                                        REQUEST_PERMS, false, getString(R.string.cc659_open_location_permission_warning));
                            }
                        } else if (TextUtils.equals("close_view", action)) {
                            if (getActivity() == null) return;
                            getActivity().finish();
                        } else if (TextUtils.equals("pay", action)) {
                            // Passes the raw request string; startPayActivity parses it again for
                            // id and data.
                            startPayActivity(activity, WebViewFragment.this, params);
                        } else if (TextUtils.equals("update_token", action)) {
                            updateToken(getActivity(), WebViewFragment.this, data);
                        } else if (TextUtils.equals("update_vip_count_down", action)) {
                            ActionSaveVipCountDownData saveVipCountDownData = new ActionSaveVipCountDownData(dataObj);
                            long duration = saveVipCountDownData.count_down_time;
                            // Example: account "42", count_down_time 60000 at time T stores
                            // 42_VIP_COUNT_DOWN_DURATION = 60000 and 42_VIP_COUNT_DOWN_END_TIME =
                            // T + 60000; with no account the unprefixed keys are used.
                            long endTime = System.currentTimeMillis() + duration;
                            String accountId = WebViewUtils.getHostInfo();
                            String durationKey = !com.pelrofen.vcard.TextUtils.isEmpty(accountId)
                                    ? accountId + "_VIP_COUNT_DOWN_DURATION" : "VIP_COUNT_DOWN_DURATION";
                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                    .putLong(durationKey, duration).commit();

                            String endAccountId = WebViewUtils.getHostInfo();
                            String endTimeKey = !com.pelrofen.vcard.TextUtils.isEmpty(endAccountId)
                                    ? endAccountId + "_VIP_COUNT_DOWN_END_TIME" : "VIP_COUNT_DOWN_END_TIME";
                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                    .putLong(endTimeKey, endTime).commit();
                        }
                        handled = true;
                    }

                    // Closes only for handled actions whose request asks for it, and only while
                    // attached.
                    if (handled && data.isShouldCloseWebActivity() && getActivity() != null) {
                        getActivity().finish();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

        }

        @JavascriptInterface
        public void getHtmlShareItem(final String title, final String desc, final String img) {
            // Hops to the UI thread because share data and views may be touched only there.
            activity.runOnUiThread(new ShareItemRunnable(this, title, desc, img));
        }

        @JavascriptInterface
        public void notifyVideoEnd() {
            Logger.info(TAG,"notifyVideoEnd");
            // Posted to the main looper because the call arrives on the bridge thread and hiding
            // the custom view changes views.
            new Handler(Looper.getMainLooper()).post(new HideCustomViewRunnable(this));
        }
    }

    /**
     * Parses id and data from the request and passes them to the host with PAY_REQUEST, using the
     * fragment variant when a fragment is given; the result returns in onActivityResult.
     */
    private void startPayActivity(Activity activity, Fragment fragment, String data) {
        System.out.println("startMobilePayActivity "+data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            String id = jsonObject.optString("id");
            JSONObject dataJosn = jsonObject.optJSONObject("data");
            if(fragment == null) {
                WebViewUtils.host.invokeJsAction(activity, dataJosn, id, PAY_REQUEST);
            } else {
                WebViewUtils.host.invokeJsActionFromFragment(fragment, dataJosn, id, PAY_REQUEST);
            }
        } catch (Exception e) {
            Logger.debug(TAG,e);
        }
    }

    /**
     * Prompt waiting for a picked file's path; onActivityResult and onDestroy answer it with null
     * when no path can be delivered.
     */
    JsPromptResult pendingPrompt = null;

    /**
     * Backslashes are doubled before single quotes are escaped, so the JSON survives inside the
     * single-quoted script string; escaping quotes first would double the backslashes just added.
     */
    void sendResultToWeb(JSONObject retObj) {
        webView.loadUrl(
                new StringBuilder("javascript:CCNative.callWeb('")
                        .append(retObj.toString().replace("\\", "\\\\").replace("'", "\\'"))
                        .append("')")
                        .toString());
    }

    /**
     * Does nothing when detached, when the host is not an ActionBarActivity or when it has no
     * support action bar.
     */
    void setActionBarVisible(boolean visible) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActionBarActivity) {
            ActionBar actionBar = ((ActionBarActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                if (visible) {
                    actionBar.show();
                } else {
                    actionBar.hide();
                }
            }
        }
    }
}
