/*
 * Fetches and caches a server-provided start picture or video for each device language, and loads
 * an operation HTML page into a WebView. updateStartPicture queries TianShuAPI with the locale,
 * screen bucket, edition, account status and the last stored message version. It downloads the
 * returned media to a temporary file and renames it to a language-specific path. It then records
 * the version, type, show count, ad link and show time in default SharedPreferences, under keys
 * suffixed with the language and version. OperationContentTask builds a query URL off the main
 * thread and reads the response body; on HTTP 200 it shows the body in the WebView, with a
 * UrlChooserClient handling link taps.
 */
package app.startpicture;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import net.selladex.HttpConnections;

import com.pelrofen.BCRLite.R;
import com.pelrofen.advancedaccount.VipAccountManager;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.api.Md5Util;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camera.DownloadUtil;
import com.pelrofen.tianshu.AppVersionFormatter;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpandUtil {
    static final String TAG = "ExpandUtil";

    /**
     * Base query URLs for OperationContentTask. The sandbox one is used only when
     * BcrApplication.getServerEnv() returns 1, and this one otherwise. Both end in '?', so
     * parameters are appended directly.
     */
    private static final String API_PROT_TOTAL_WITH_B = "http://a.operation.example/app/camcard?";

    private static final String API_PROT_TOTAL_WITH_B_SANDBOX = "http://a-sandbox.operation.example/app/camcard?";

    /**
     * Preference key prefixes. Each stored key is the prefix plus the language code, and per-item
     * values also add the message version. For example, KEY_START_PICTURE_TYPE with "en" and 12
     * gives KEY_START_PICTURE_TYPEen12, so each language reads its own set.
     */
    private static final String KEY_START_PICTURE_MSG_NUM = "KEY_START_PICTURE_MSG_NUM";
    private static final String KEY_START_PICTURE_MSG_SHOW_NUM = "KEY_START_PICTURE_MSG_SHOW_NUM";
    private static final String KEY_START_PICTURE_MSG_SHOW_TIME = "KEY_START_PICTURE_MSG_SHOW_TIME";
    private static final String KEY_START_PICTURE_TYPE = "KEY_START_PICTURE_TYPE";
    private static final String KEY_START_PICTURE_AD_URL = "KEY_START_PICTURE_AD_URL";
    private static final String KEY_START_PICTURE_APP_VERSION = "KEY_START_PICTURE_APP_VERSION";

    public static boolean loaded = false;

    /**
     * 获取图片的路径
     *
     * @param context
     *            上下文
     * @return 返回语言拼接的路径
     */
    public static String getStartPictureFilePath(Context context) {
        StringBuilder sbPath = new StringBuilder(32);
        // Prefers the internal files directory and falls back to the external storage root only
        // when the context or its files directory is null. The file name is the bare language
        // code, so "zh" yields <filesDir>/zh and each language has its own cached file.
        if (context != null && context.getFilesDir() != null) {
            sbPath.append(context.getFilesDir().getAbsolutePath());
        } else {
            sbPath.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        sbPath.append(File.separator);
        sbPath.append(getLanguage());
        return sbPath.toString();
    }

    /**
     * 通过屏幕配置获取的屏幕分辨率
     *
     * @param context
     *            上下文
     * @return 返回屏幕宽度和高度
     */
    public static int[] getScreenSize(Context context) {
        // Reports a fixed bucket rather than measured pixels: 480x800 by default, and 720x1280
        // when the resource flag config_is_xhdpi is true.
        int screenWidth = 480, screenHeight = 800; // normal
        boolean isXHdpi = context.getResources().getBoolean(R.bool.config_is_xhdpi);
        if (isXHdpi) {
            screenWidth = 720;
            screenHeight = 1280;
        }
        return new int[] { screenWidth, screenHeight };
    }

    /**
     * 获取保存的消息版本号
     *
     * @param context
     *            上下文
     * @return 返回消息版本号，没有返回0
     */
    public static int getStartPictureMsgNum(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Yields 0 when nothing has been stored for the current language, and updateStartPicture
        // sends that value to the server as the cached version.
        int msg_num = sp.getInt(KEY_START_PICTURE_MSG_NUM + getLanguage(), 0);
        return msg_num;
    }

    /**
     * 写入消息版本号
     *
     * @param context
     *            上下文
     * @param msgNum
     *            版本号
     */
    public static void saveStartPictureMsgNum(Context context, int msgNum) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously, so the new number is persisted before updateStartPicture
        // continues.
        sp.edit().putInt(KEY_START_PICTURE_MSG_NUM + getLanguage(), msgNum).commit();
    }

    /**
     * 获取用户
     *
     * @param context
     *            上下文
     * @return 返回用户ID，未登录时返回空字符串
     */
    public static String getUid(Context context) {
        // The application context must be a BcrApplication, or the cast throws. An empty result is
        // treated by OperationContentTask as having no uid.
        if (!Util.isNotLoggedIn(context)) {
            BcrApplication.AccountState state = ((BcrApplication) context.getApplicationContext()).getCurrentAccount();
            return state.getUid();
        }
        return "";
    }

    /**
     * 更新开机图片，并保存
     *
     * @param context  上下文
     * @return 返回服务器内容
     */
    public static String updateStartPicture(Context context) {
        // Stays null if queryStartPic throws TianShuException, and the method then returns null.
        String content = null;
        try {
            String language = getLanguage();
            String country = getCountry();
            int[] screen = getScreenSize(context);
            String wh = screen[0] + "x" + screen[1];
            String msgNum = getStartPictureMsgNum(context) + "";
            String appVersion = getAppVersion(context);
            String appEdition = getAppEdition((BcrApplication) context.getApplicationContext());
            BcrApplication app = (BcrApplication) context.getApplicationContext();
            String accountStatus = getAccountStatus(context);
            BcrApplication.AccountState accountState = app.getCurrentAccount();
            // Fingerprint of the inputs that select which picture the server sends, e.g.
            // "7.2_en_us_full_normal". It is saved only after a response that contains a data
            // object.
            String appVersionFlagUniq = appVersion + "_" + language + "_" + country + "_" + appEdition + "_"
                    + accountStatus;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String startPictureVersion = sp.getString("KEY_START_PICTURE_APP_VERSION" + getLanguage(), null);
            // 若版本不相同，服务器版本号置为0
            if (!TextUtils.equals(appVersionFlagUniq, startPictureVersion)) {
                saveStartPictureMsgNum(context, 0);
                msgNum = "0";
            }
            String product = getProductName();

            // A user who is not logged in sends a null uid.
            String uid = Util.isNotLoggedIn(context) ? null : accountState.getUid();
            content = TianShuAPI.queryStartPic(language, wh, product, "android", msgNum, country, appEdition,
                    appVersion, "normal", accountStatus, uid, BcrApplication.vendor);

            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    // A response without a data object changes nothing: the fingerprint, file and
                    // stored version all stay as they were.
                    if (dataObject != null) {
                        saveStartPictureAppVersion(context, appVersionFlagUniq);
                        String pic_data = dataObject.optString("pic_data");
                        String videoUrl = dataObject.optString("video_data");
                        String videoMd5 = dataObject.optString("md5");
                        int version = dataObject.optInt("version");
                        int showNum = dataObject.optInt("show_number");
                        int showTime = dataObject.optInt("show_time");
                        String url = dataObject.optString("url");
                        Util.d(TAG, "updateStartPicture=" + pic_data + ", video_data " + videoUrl + ", version="
                                + version);

                        String dstFile = getStartPictureFilePath(context);
                        // Downloading to a _tmp sibling and renaming afterwards keeps the previous
                        // file in place until a completed download replaces it.
                        String tmpFile = dstFile + "_tmp";
                        boolean hasData = (!TextUtils.isEmpty(pic_data)) || (!TextUtils.isEmpty(videoUrl));
                        // With neither a picture nor a video in the response, the cached file is
                        // removed. The version is still recorded, so the next request reports it.
                        if (!hasData) {
                            File f = new File(dstFile);
                            if (f.exists()) {
                                f.delete();
                            }
                            // 更新本地保存的服务器版本号
                            saveStartPictureMsgNum(context, version);
                        } else if (ensureStartPictureDownloaded(pic_data, videoUrl, videoMd5, tmpFile)) {
                            // Reached only when the download succeeded and, for a video, its MD5
                            // check passed. The metadata below is keyed by the new version, which
                            // is also saved as the message number.
                            moveFile(tmpFile, dstFile);
                            // 0 marks a picture and 1 marks a response that carried a video URL.
                            int picType = TextUtils.isEmpty(videoUrl) ? 0 : 1;
                            saveStartPictureType(context, version, picType);
                            saveStartPictureMsgNum(context, version);
                            saveStartPictureMsgShowNum(context, version, showNum);
                            if (url != null) {
                                saveStartPictureAdUrl(context, version, url);
                            }
                            // optInt gives 0 for a missing show_time, and in that case nothing is
                            // written.
                            if (showTime > 0) {
                                saveStartPictureShowTime(context, version, showTime);
                            }
                            Util.d(TAG, "updateStartPicture dst=" + dstFile);
                        }
                    }
                } catch (JSONException e) {
                    Util.error(TAG, content, e);
                }

            }
        } catch (TianShuException e) {
            Util.error(TAG, "TianShuException", e);
        }
        Util.d(TAG, "updateStartPicture content=" + content);
        return content;
    }

    public static void saveStartPictureMsgShowNum(Context context, int version, int showNum) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(KEY_START_PICTURE_MSG_SHOW_NUM + getLanguage() + version, showNum).commit();
    }

    public static void saveStartPictureAdUrl(Context context, int version, String url) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(KEY_START_PICTURE_AD_URL + getLanguage() + version, url).commit();
    }

    public static void saveStartPictureAppVersion(Context context, String appVersionFlagUniq) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(KEY_START_PICTURE_APP_VERSION + getLanguage(), appVersionFlagUniq).commit();
    }

    public static void saveStartPictureShowTime(Context context, int version, int showTime) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(KEY_START_PICTURE_MSG_SHOW_TIME + getLanguage() + version, showTime).commit();
    }

    public static void saveStartPictureType(Context context, int version, int picType) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(KEY_START_PICTURE_TYPE + getLanguage() + version, picType).commit();
    }

    /**
     * A picture URL takes priority and is accepted as soon as it downloads. A video is accepted
     * only if the file's MD5, compared case-insensitively, equals a non-empty md5 from the
     * response; otherwise the temp file is deleted. Returns false when both URLs are empty or the
     * download fails.
     */
    private static boolean ensureStartPictureDownloaded(String pic_data, String videoUrl, String md5, String tmpFile) {
        boolean retval = false;
        if (!TextUtils.isEmpty(pic_data)) {
            retval = downloadFile(pic_data, tmpFile);
        } else if (!TextUtils.isEmpty(videoUrl)) {
            if (downloadFile(videoUrl, tmpFile)) {
                if (TextUtils.equals(Md5Util.fileMd5(tmpFile).toLowerCase(), md5.toLowerCase())
                        && !TextUtils.isEmpty(md5)) {
                    retval = true;
                } else {
                    retval = false;
                    new File(tmpFile).delete();
                }
            }

        }
        return retval;
    }

    public static boolean moveFile(String src, String dst) {
        // Returns false without touching any file when either path is empty or both are equal;
        // otherwise it returns the result of File.renameTo.
        if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(dst) && !src.equals(dst)) {
            return new File(src).renameTo(new File(dst));
        }
        return false;
    }

    public static String getCountry() {
        // The region code comes back lower-cased, e.g. "US" becomes "us", and defaults to "us"
        // when the locale has no country.
        String country = Locale.getDefault().getCountry();
        if (!TextUtils.isEmpty(country)) { // return 2 char country
            country = country.toLowerCase();
        } else {
            country = "us";
        }
        return country;
    }

    /**
     * 获取2位语言code
     *
     * @return 返回2位语言code，没有返回“en”
     */
    public static String getLanguage() {
        // Every preference key and the cached file path depend on this value, so a change of
        // system language switches to a separate cache.
        String language = Locale.getDefault().getLanguage().toLowerCase();
        if (TextUtils.isEmpty(language)) {
            language = "en";
        }
        return language;

    }

    public static String getAccountType(Context context) {
        // Starts from getAccountStatus. Only a logged-in "normal" account whose advanced-account
        // state is 1 becomes "premium", so "logout" and "unregister" pass through unchanged.
        String accountSatus = getAccountStatus(context);
        String accountType = accountSatus;
        // 已登录的高级账号返回premium
        if (TextUtils.equals(accountSatus, "normal") && !Util.isNotLoggedIn(context)) {
            int advancedAccountState = VipAccountManager.getInstance(context).getAdvancedAccountState();
            if (advancedAccountState == 1) {
                accountType = "premium";
            }
        }
        return accountType;
    }

    public static String getDeviceType() {
        return "phone";
    }

    public static String getProductName() {
        return "camcard";
    }

    public static String getAppEdition(Application app) {
        // Product type 0 maps to "lite" and any other value to "full". The argument must be a
        // BcrApplication, or the cast throws.
        return ((BcrApplication) app).getProductType() == 0 ? "lite" : "full";
    }

    /**
     * 获取账号的状态
     *
     * @param context
     *            上下文
     * @return 返回normal或者logout或者unregister
     */
    public static String getAccountStatus(Context context) {
        // Logged-in users are "normal". When not logged in, the status is "logout" if the accounts
        // provider has a row with a non-null account_name. It is "unregister" otherwise, including
        // when the cursor is null.
        String accountStatus = "normal";
        if (Util.isNotLoggedIn(context)) {
            accountStatus = "unregister";
            ContentResolver resolver = context.getContentResolver();
            Uri uri = ProviderSyncHelper.AccountsColumns.CONTENT_URI;
            Cursor query = resolver.query(uri, new String[] { "_id" }, "account_name IS NOT NULL", null, null);
            if (query != null) {
                if (query.moveToFirst()) {
                    accountStatus = "logout";
                }
                query.close();
            }
        }
        return accountStatus;
    }

    public static String getAppVersion(Context context) {
        try {
            String APP_VERSION = context.getString(R.string.app_version);
            int lastIndexOf = APP_VERSION.lastIndexOf(".");
            if (lastIndexOf > 0) {
                return APP_VERSION.substring(0, lastIndexOf);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean downloadFile(String url, String fileName) {
        boolean ret = false;
        // No download is attempted unless both the URL and the target name are non-empty; in that
        // case the result is false.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileName)) {
            ret = DownloadUtil.saveUrlToFile(url, fileName);
        }
        Util.d(TAG, "downloadItemIcon url=" + url + " fileName=" + fileName + " result=" + ret);
        return ret;
    }

    /**
     * Result holder for OperationContentTask. status stays 404 when the request throws before a
     * response code is read, and html is filled only for status 200.
     */
    public static class OperationContent {
        public String html = null;
        public int status = 404;

        @Override
        public String toString() {
            return "OperationContent [html=\n" + html + "\nstatus=" + status + "]";
        }
    }

    public static class OperationContentTask extends AsyncTask<Void, Void, OperationContent> {
        private WebView webView;
        Activity activity;

        public OperationContentTask(Activity activity, WebView webView) {
            super();
            this.activity = activity;
            this.webView = webView;
        }

        @Override
        protected OperationContent doInBackground(Void... params) {
            String app_version = activity.getString(R.string.app_version);

            // Always requests version 0, so the server is never told about a previously shown
            // page.
            String version = "0";
            BcrApplication application = (BcrApplication) activity.getApplicationContext();
            String language = getLanguage();
            String fmt = "html";
            // This holds getAccountStatus's value and fills account_status, while account_type is
            // sent as the fixed "normal".
            String accountType = getAccountStatus(activity);
            String clientType = getAppEdition(application);
            String device = getDeviceType();
            String country = getCountry();
            String product = getProductName();
            String uid = getUid(activity);

            StringBuilder api = new StringBuilder(128);
            if (BcrApplication.getServerEnv() == 1) {
                api.append(API_PROT_TOTAL_WITH_B_SANDBOX);
            } else {
                BcrApplication.getServerEnv();
                api.append(API_PROT_TOTAL_WITH_B);
            }
            api.append("client_version=");
            api.append(AppVersionFormatter.format(app_version));
            api.append("&language=");
            api.append(language);
            api.append("&account_status=");
            api.append(accountType);
            api.append("&account_type=");
            api.append("normal");
            api.append("&client_type=");
            api.append(clientType);
            api.append("&device=");
            api.append(device);
            api.append("&platform=");
            api.append("android");
            api.append("&country=");
            api.append(country);
            api.append("&product=");
            api.append(product);
            api.append("&version=");
            api.append(version);
            // The uid is appended only for a logged-in user whose uid is not the placeholder
            // noaccount@default.
            if (!TextUtils.isEmpty(uid) && !"noaccount@default".equals(uid)) {
                api.append("&uid=");
                api.append(uid);
            }
            api.append("&data_type=");
            api.append(fmt);
            Util.d(TAG, "getOperationContent " + api);
            OperationContent result = new OperationContent();
            HttpURLConnection conn = null;
            try {
                URL url = new URL(api.toString());
                conn = HttpConnections.openConnection(url);
                // Only a read timeout is set. Any exception is logged and leaves result with
                // status 404 and null html.
                conn.setReadTimeout(15 * 1000);
                int responseCode = conn.getResponseCode();
                result = new OperationContent();
                result.status = responseCode;
                if (responseCode == 200) {
                    result.html = readStream(conn.getInputStream());
                }
            } catch (Exception e) {
                Util.error(TAG, "Exception", e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            Util.info(TAG, "getOperationContent content=" + result);
            return result;
        }

        @Override
        protected void onPostExecute(OperationContent result) {
            // Both a 200 status and a non-empty body are required, and a finishing activity drops
            // the page. Otherwise the WebView keeps whatever visibility it already had.
            if (result.status == 200 && !TextUtils.isEmpty(result.html)) {
                if (activity.isFinishing()) {
                    Util.info(TAG, "onPostExecute mActivity isFinishing  " + activity.getClass().getName());
                    return;
                }
                webView.loadData(result.html, "text/html", "utf-8");
                webView.getSettings().setJavaScriptEnabled(true);
                // Link taps inside the page go to UrlChooserClient, which opens them through an
                // external app chooser rather than inside this WebView.
                webView.setWebViewClient(new UrlChooserClient(this));
                webView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Reads until read returns 0 or -1 and decodes with the platform default charset through
     * ByteArrayOutputStream.toString(). It closes the input stream only on normal completion, and
     * a null stream gives null.
     */
    public static String readStream(InputStream inStream) throws IOException {
        if (inStream != null) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, len);
            }
            String ret = outStream.toString();
            outStream.close();
            inStream.close();
            return ret;
        }
        return null;
    }
}
