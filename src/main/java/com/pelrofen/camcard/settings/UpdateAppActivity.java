/*
 * Checks the update server and presents an available app update, then downloads and installs it.
 * Either onCreate shows the update page at once from values saved in preferences, or
 * UpdateCheckTask runs sendReportAndFetchInfo in the background, which stores any update through
 * saveUpdateInfo in both the static fields and preferences before the result picks the no-update
 * text or the update page. The static updateUrl, updateDetailUrl and updateForce are shared by
 * these paths, startUpdate and onBackPressed. A force value of 1 hides the skip button and
 * disables back. The update button either installs an already downloaded CamCard.apk or starts a
 * download, asking first when not on Wi-Fi.
 */
package com.pelrofen.camcard.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.gcm.GCMUtils;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.log.Logger;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.UpdateInfo;
import com.pelrofen.tianshu.exception.EurekaException;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tianshu.message.Notification;
import com.pelrofen.util.DownloadUtil;
import log.Log2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class UpdateAppActivity extends Activity implements android.view.View.OnClickListener {
    /**
     * Shows the release-notes WebView's load progress in webProgressBar; showUpdateLayout attaches
     * it.
     */
    private class UpdateWebChromeClient extends WebChromeClient {
        @Override
        public void onHideCustomView() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i("&&**", (new StringBuilder()).append("").append(newProgress).toString());
            // At 80 percent or more the bar is hidden, so 85 hides it while 50 sets the progress
            // to 50; this client never makes the bar visible again.
            if (newProgress >= 80)
                webProgressBar.setVisibility(View.GONE);
            else {
                webProgressBar.getVisibility();
                webProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Logger.info("UpdateAppActivity", "onReceivedTitle: " + title);
        }

        private UpdateWebChromeClient() {
        }

    }

    /**
     * Runs the update query off the main thread and turns its outcome into one of three results
     * for onPostExecute.
     */
    class UpdateCheckTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object aobj[]) {
            String s = null;
            // Zero means the query succeeded, and updateUrl then holds whatever URL saveUpdateInfo
            // last stored.
            int i = sendReportAndFetchInfo(getBaseContext(), null, null);
            // For example, status 0 with a URL returns that URL, status 0 with an empty URL
            // returns the "N/A" marker, and any non-zero error code returns null.
            if (i == 0 && !TextUtils.isEmpty(UpdateAppActivity.updateUrl))
                s = UpdateAppActivity.updateUrl;
            else
            if (i == 0)
                s = "N/A";
            return s;
        }

        @Override
        protected void onPostExecute(Object obj) {
            obj = (String)obj;
            // null shows the server error text and "N/A" the no-update text; both swap the cancel
            // button for the acknowledge button, whose click finishes the activity.
            if (obj == null || obj.equals("N/A")) {
                progressBar.setVisibility(View.GONE);
                messageView.setText(obj == null ? R.string.server_error : R.string.no_update);
                messageView.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                knowButton.setVisibility(View.VISIBLE);
                knowButton.setOnClickListener(UpdateAppActivity.this);
                return;
            }
            // Any other string is a download URL, so the update page is shown.
            showUpdateLayout();
        }

        UpdateCheckTask() {
            super();
        }
    }


    static {
        Log2.getLogger("UpdateAppActivity");
    }
    /**
     * Static update fields shared by saveUpdateInfo, which UpdateCheckTask runs on a worker
     * thread, by onCreate, which reloads them from preferences, and by startUpdate and the click
     * and back handlers; they outlive any single activity instance.
     */
    private static String updateDetailUrl = null;
    /**
     * A value of 1 marks a forced update: the skip button is hidden, back is disabled, and the
     * flag is passed to the download.
     */
    private static int updateForce = 0;
    private static String updateUrl = null;
    /**
     * Captured once at class load and set on each HTTPS connection opened by
     * openTrustedConnection.
     */
    static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    private TextView cancelButton;
    /**
     * Set from the launching intent; it only decides whether the update and skip buttons log their
     * extra analytics events.
     */
    private boolean fromMainActivity;
    private TextView knowButton;
    private LinearLayout noUpdateLayout;
    private ProgressBar progressBar;
    private TextView messageView;
    UpdateCheckTask updateCheckTask;
    private LinearLayout updateLayout;
    private UpdateWebChromeClient webChromeClient;
    private ProgressBar webProgressBar;

    public UpdateAppActivity() {
        fromMainActivity = false;
    }

    /**
     * Switches from the spinner to the update page and loads updateDetailUrl into the WebView.
     * When updateForce is 1 the skip button is hidden and gets no listener, leaving only the
     * update button.
     */
    private void showUpdateLayout() {
        progressBar.setVisibility(View.GONE);
        noUpdateLayout.setVisibility(View.GONE);
        updateLayout.setVisibility(View.VISIBLE);
        TextView textview = (TextView)findViewById(R.id.skip_btn);
        if (updateForce == 1) {
            textview.setVisibility(View.GONE);
        } else {
            textview.setOnClickListener(this);
        }
        findViewById(R.id.update_btn).setOnClickListener(this);
        WebView webview = (WebView)findViewById(R.id.webview);
        webview.setVisibility(View.VISIBLE);
        webview.loadUrl(updateDetailUrl);
        webview.setWebViewClient(new UpdateWebViewClient(this));
        webChromeClient = new UpdateWebChromeClient();
        webview.setWebChromeClient(webChromeClient);
    }

    /**
     * Logs a behaviour event and, only when a URL is known, marks the advertised version as saved
     * and hands the URL and the force flag to DownloadUtil.
     */
    final void startUpdate() {
        CloudUtil.sendUserhaviorEvent(this, System.currentTimeMillis() / 1000L, 110060, null);
        if (!TextUtils.isEmpty(updateUrl)) {
            Util.d("UpdateAppActivity", (new StringBuilder()).append(" mUpdateUrl = ").append(updateUrl).toString());
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
            String s = sharedpreferences.getString("key_app_update_version", "");
            // Copying the advertised version into key_app_saved_version makes the two keys equal,
            // which is the condition onClick uses to install an existing CamCard.apk instead of
            // deleting it.
            sharedpreferences.edit().putString("key_app_saved_version", s).commit();
            DownloadUtil.getInstance(this);
            DownloadUtil.downloadAndOpen(this, updateUrl, updateForce == 1, true);
        }
    }

    /**
     * Copies update details into the static fields and persists them. An empty URL returns right
     * after updateUrl is overwritten, leaving the other static fields and the preferences
     * untouched. The popup value is kept only in preferences.
     */
    public static void saveUpdateInfo(Context context, UpdateInfo updateinfo) {
        updateUrl = updateinfo.getUpdateUrl();
        if (TextUtils.isEmpty(updateUrl))
            return;
        String s = updateinfo.getVersion();
        updateDetailUrl = updateinfo.getDetailUrl();
        int j = updateinfo.getPopup();
        updateForce = updateinfo.getForce();
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append(updateUrl).append(",").append(s).append(",");
        Util.d("UpdateAppActivity", stringbuilder.append(updateDetailUrl).append(",").append(j).append(",").append(updateForce).toString());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String url = pref.getString("key_app_update_url", "");
        String detailUrl = pref.getString("key_app_update_detail_url", "");
        String version = pref.getString("key_app_update_version", "");
        int popup = pref.getInt("key_app_update_popup", 0);
        int force = pref.getInt("key_app_update_force", 0);
        // Writes only when some field differs from what is stored; for example a new version with
        // the same URL still triggers a write. Each write also sets key_app_update_is_shwo to
        // true.
        if (!TextUtils.equals(updateUrl, url) || !TextUtils.equals(updateDetailUrl, detailUrl) || !TextUtils.equals(s, version) || j != popup || updateForce != force) {
            Util.d("UpdateAppActivity", "save new update info!");
            pref.edit().putString("key_app_update_url", updateUrl).putString("key_app_update_detail_url", updateDetailUrl).putString("key_app_update_version", s).putInt("key_app_update_popup", j).putBoolean("key_app_update_is_shwo", true).putInt("key_app_update_force", updateForce).commit();
        }
    }

    /**
     * Runs UpdateAppRunnable on a new plain thread and returns at once; no reference to the thread
     * is kept.
     */
    public static void downloadApkAsync(final Context context, final String url, final File file) {
        (new Thread(new UpdateAppRunnable(context, url, file))).start();
    }

    /**
     * Downloads the new version from url into apkFile on the calling (worker) thread, then offers it
     * to the installer; a failed download leaves no partial file.
     */
    static void updateApp(Context context, String url, File apkFile) {
        java.io.InputStream in = null;
        java.io.OutputStream out = null;
        try {
            // A non-200 status is turned into an IOException so the catch below logs the status
            // and deletes the file, e.g. a 404 logs "HTTP 404".
            HttpURLConnection connection = openTrustedConnection(new URL(url));
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            in = connection.getInputStream();
            out = new java.io.FileOutputStream(apkFile);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The stream is closed and cleared before installing, so the apk is fully written for
            // the installer and the finally block does not close it a second time.
            out.close();
            out = null;
            DownloadUtil.installApk(context, apkFile.getPath());
        } catch (IOException e) {
            Util.error("UpdateAppActivity", "download " + e);
            apkFile.delete();
        } finally {
            Util.closeQuietly(in);
            Util.closeQuietly(out);
        }
    }

    /**
     * Sends device, app and locale details, plus an optional report file, to the update server,
     * then stores any update and notification that come back. Returns 0 on success or the
     * TianShuException error code on failure. A given file is deleted in the finally block,
     * whether or not the query succeeds.
     */
    public static int sendReportAndFetchInfo(Context context, String operator, File file) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String id = sharedpreferences.getString("ID", null);
        String installTime = sharedpreferences.getString("install_time", null);
        // "phone" is Context.TELEPHONY_SERVICE; the SIM operator and network country are read from
        // it for the query.
        TelephonyManager telephonymanager = (TelephonyManager) context.getSystemService("phone");
        String deviceId = BcrApplication.deviceId;
        String serialNumber = Build.SERIAL;
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        String clientAppId = BcrApplication.clientAppId;
        String platform = (new StringBuilder()).append("Android").append(android.os.Build.VERSION.RELEASE).toString();
        String language = Util.getLanguageCode();
        String appVersion = context.getString(R.string.app_version);
        String model = (new StringBuilder()).append(Build.MANUFACTURER).append("@").append(Build.MODEL).toString();
        String vendor = BcrApplication.vendor;
        String simOperator = telephonymanager.getSimOperator();
        String countryIso = telephonymanager.getNetworkCountryIso();
        String gcmId = GCMUtils.getRegistrationId(context);
        // -1 is the default when no notification number has been stored yet.
        int lastNoticeNumber = sharedpreferences.getInt("notication_num", -1);
        FileInputStream stream;
        // A missing report file only drops the attachment; the query still runs with a null
        // stream.
        if (file != null)
            try {
                stream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                stream = null;
            }
        else
            stream = null;

        try {
            UpdateInfo updateinfo;
            try {
                updateinfo = TianShuAPI.queryUpdatesV3(id,
                        installTime,
                        clientAppId,
                        platform,
                        language,
                        appVersion,
                        model,
                        vendor,
                        simOperator,
                        countryIso,
                        operator,
                        deviceId,
                        stream,
                        lastNoticeNumber,
                        serialNumber,
                        gcmId,
                        androidId);
            } catch (EurekaException e) {
                // Only one retry is made, and an exception from the retry is not caught here.
                e.printStackTrace();
                // Retry without the report attachment
                updateinfo = TianShuAPI.queryUpdatesV3(id,
                        installTime,
                        clientAppId,
                        platform,
                        language,
                        appVersion,
                        model,
                        vendor,
                        simOperator,
                        countryIso,
                        operator,
                        deviceId,
                        null,
                        lastNoticeNumber,
                        serialNumber,
                        gcmId,
                        androidId);
            }
            // Update details are saved only when the response carries them, so a response without
            // them leaves the earlier static values in place.
            if (updateinfo.hasUpdateInfo())
                saveUpdateInfo(context, updateinfo);
            // A notification is fetched only for a real number that differs from the last one
            // stored, e.g. stored 4 and received 5 fetches, stored 5 and received 5 does not. A
            // EurekaException gets one retry.
            if (updateinfo.hasNotification() && updateinfo.getNotificationNum() != -1 && lastNoticeNumber != updateinfo.getNotificationNum())
            {
                com.pelrofen.tianshu.message.Notification notification = null;
                try
                {
                    notification = TianShuAPI.fetchNotification(updateinfo.getNotificationId());
                }
                catch(EurekaException e)
                {
                    e.printStackTrace();
                    notification = TianShuAPI.fetchNotification(updateinfo.getNotificationId());
                }
                // On a null result nothing is passed to the application, yet the number is still
                // stored below, so the same notification is not fetched again.
                if(notification != null){
                	notification.setNotificationNum(updateinfo.getNotificationNum());
                	notification.setNotificationType(updateinfo.getNotificationType());
                	((BcrApplication) context.getApplicationContext()).handleNotification(notification);
                }
            }
            if (updateinfo.getNotificationNum() != -1)
                sharedpreferences.edit().putInt("notication_num", updateinfo.getNotificationNum()).commit();
            // last_report_time is written only when a report file was sent.
            if (file != null) {
                long lastReportTime = System.currentTimeMillis();
                sharedpreferences.edit().putLong("last_report_time", lastReportTime).commit();
            }
        } catch (TianShuException e) {
            e.printStackTrace();
            return e.getErrorCode();
        } finally {
            if (file != null)
                file.delete();
        }
        return 0;
    }

    /**
     * Opens a connection for url with redirects turned off. HTTPS URLs get an HttpsURLConnection
     * with the hostname verifier captured in hostnameVerifier; other schemes get a plain
     * connection.
     */
    public static HttpURLConnection openTrustedConnection(URL url) throws IOException {
        // setFollowRedirects is a static setting, so it also applies to every HttpURLConnection
        // created afterwards anywhere in the process.
        HttpURLConnection.setFollowRedirects(false);
        // The scheme is lower-cased first, so "HTTPS" also takes this branch.
        if (url.getProtocol().toLowerCase().equals("https")) {
            HttpsURLConnection httpsurlconnection = (HttpsURLConnection) url.openConnection();
            httpsurlconnection.setHostnameVerifier(hostnameVerifier);
            return httpsurlconnection;
        } else {
            return (HttpURLConnection)url.openConnection();
        }
    }
    
    /**
     * Back does nothing while the update is forced.
     */
    @Override
    public void onBackPressed() {
        if (updateForce != 1)
            super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // The update button either installs a downloaded apk or starts a download; skip and
        // acknowledge just finish, and cancel also stops the pending check.
        int id = view.getId();
        if (id == R.id.update_btn) {
            if (fromMainActivity) {
                LogAgent2.logEvent(5352);
            }
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
            String saved_version = sharedpreferences.getString("key_app_update_version", "");
            String saved_notify_version = sharedpreferences.getString("key_app_saved_version", "");
            // When the notified version differs from the version marked at download time, any
            // CamCard.apk in the downloads folder belongs to another release and is deleted.
            if (!saved_version.equals(saved_notify_version) && getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null) {
                File file = new File((new StringBuilder()).append(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                        .toString())
                        .append(File.separator)
                        .append("CamCard.apk").toString());
                if (file.exists())
                    file.delete();
            }
            boolean start_setup_activity = true;
            // -1 is the default when no download reference is stored.
            long mApkDownloadReference = PreferenceManager.getDefaultSharedPreferences(this).getLong("KEY_APK_DOWNLOAD_REFERENCE",
                    -1L);
            File file;
            // Install the already downloaded apk when it is the pending version
            if (mApkDownloadReference == -1L && !saved_version.equals("") && !saved_notify_version.equals(""))
                if (TextUtils.equals(saved_version, saved_notify_version) && !TextUtils.equals(saved_version, ChatHelper.getAppVersion(this)) && getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null
                        && (file = new File((new StringBuilder()).append(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                                .toString()).append(File.separator).append("CamCard.apk").toString())).exists()) {
                    // Reached only when no download reference is stored, both versions are set and
                    // equal, that version differs from the installed app and CamCard.apk exists.
                    // The file is then installed directly and the activity finishes without
                    // downloading.
                    Intent intent = new Intent();
                    DownloadUtil.buildInstallIntent(this, Uri.fromFile(file), intent, false);
                    startActivity(intent);
                    start_setup_activity = false;
                }
            // Otherwise a fresh download is needed, and it needs a network.
            if (start_setup_activity) {
                if (!ChatMediaUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_LONG).show();
                    return;
                }
                long apk_download_reference = PreferenceManager.getDefaultSharedPreferences(this).getLong("KEY_APK_DOWNLOAD_REFERENCE",
                        -1L);
                NetworkInfo networkinfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // Type 1 is ConnectivityManager.TYPE_WIFI. Off Wi-Fi with no download reference
                // stored, a dialog asks first; on Wi-Fi, or with a reference stored, the download
                // starts at once.
                int type = networkinfo.getType();
                Util.info("UpdateAppActivity", (new StringBuilder()).append("type =").append(type).append(" subType=").append(networkinfo.getSubtype()).toString());
                if (type != 1 && apk_download_reference == -1L) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.dlg_title).setMessage(R.string.cc_base_1_2_not_wifi);
                    builder.setPositiveButton(R.string.cc_base_1_2_go_on, new UpdateDialogClickListener(this));
                    builder.setNegativeButton(R.string.cc_base_1_2_cancel, new UpdateAppFinishListener(this));
                    // Not cancelable, so the user has to choose one of the two buttons.
                    builder.setCancelable(false);
                    builder.create().show();
                } else {
                    startUpdate();
                }
            } else {
                finish();
            }
        } else if (id == R.id.skip_btn) {
            if (fromMainActivity) {
                LogAgent2.logEvent(5353);
            }
            finish();
        } else if (id == R.id.btn_cancel) {
            updateCheckTask.cancel(true);
            finish();
        } else if (id == R.id.btn_i_know) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Binds the views, then either shows the update page from saved preferences when
        // intent_is_show_update is true, or starts UpdateCheckTask.
        setTitleColor(getResources().getColor(R.color.color_blue));
        requestWindowFeature(1);
        Util.enableHomeAsUp(this);
        setContentView(R.layout.update);
        LogAgent2.logEvent(2006);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        messageView = (TextView) findViewById(R.id.update_msg);
        knowButton = (TextView) findViewById(R.id.btn_i_know);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        updateLayout = (LinearLayout) findViewById(R.id.bottom_layout_update);
        noUpdateLayout = (LinearLayout) findViewById(R.id.bottom_layout_no_update);
        webProgressBar = (ProgressBar) findViewById(R.id.pgbar_progress);
        boolean showUpdate = false;
        Intent intent = getIntent();
        if (intent != null) {
            showUpdate = intent.getBooleanExtra("intent_is_show_update", false);
            fromMainActivity = intent.getBooleanExtra("intent_is_from_mainActivity", false);
        }
        if (showUpdate) {
            CloudUtil.sendUserhaviorEvent(this, System.currentTimeMillis() / 1000L, 110059, null);
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The static fields are reloaded from preferences because this path runs no query; the
            // empty-string and 0 defaults apply when nothing was saved.
            updateUrl = sharedpreferences.getString("key_app_update_url", "");
            updateDetailUrl = sharedpreferences.getString("key_app_update_detail_url", "");
            updateForce = sharedpreferences.getInt("key_app_update_force", 0);
            showUpdateLayout();
        } else {
            updateCheckTask = new UpdateCheckTask();
            // The task ignores its parameters, so an empty array is passed.
            updateCheckTask.execute(new String[0]);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps a pending check from reaching onPostExecute after the activity is gone.
        if (updateCheckTask != null)
            updateCheckTask.cancel(true);
        super.onDestroy();
    }
}
