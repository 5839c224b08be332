/*
 * Downloads the app's package file through the system DownloadManager and helps open or install
 * it. One instance, holding the application context, enqueues the download and keeps its id both
 * in preferences and in the static apkDownloadId. It can also watch the downloads provider to
 * report progress for that id. Static helpers send a URL straight to DownLoadingActivity when it
 * ends in .apk, or through ApkDownloadTask, which resolves redirects first and falls back to a
 * chooser. buildInstallIntent and installApk turn the downloaded file into an install intent.
 */
package com.pelrofen.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.DownLoadingActivity;
import com.pelrofen.camcard.Util;

import app.util.AppUtils;
import ui.progress.ProgressDialog2;

import java.io.File;

public class DownloadUtil {
    private static String TAG = "DownloadUtil";
    
    private static DownloadUtil instance = null;
    private static DownloadManager downloadManager = null;
    /**
     * Id of the current download, or -1 when there is none; it is static so that the progress
     * observer, startDownload and unregisterObserver all share one value.
     */
    private static long apkDownloadId = -1L;

    private Context context = null;
    private DownloadProgressObserver progressObserver = null;
    private DownloadProgressListener progressListener = null;
    
    /**
     * Observed with descendants included, so a change to any individual download row under this
     * URI also fires the observer.
     */
    private final static Uri downloadsUri =  Uri.parse("content://downloads/my_downloads"); 
    private class DownloadProgressObserver extends ContentObserver {

        public DownloadProgressObserver() {
            // With no Handler, onChange runs on whatever thread delivers the change notification,
            // so the progress listener may be called off the main thread.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Runs on every provider change, including changes to other downloads, and always
            // queries the row for apkDownloadId before passing bytes done, total bytes and status
            // on.
            int[] result = queryDownloadProgress(apkDownloadId);
            if (progressListener != null) {
                progressListener.onProgress(result[0], result[1], result[2]);
            }
        }
    }
    
    public void unregisterObserver() {
        context.getContentResolver().unregisterContentObserver(progressObserver);
        progressObserver = null;
        progressListener = null;
        apkDownloadId = -1L;
    }
    
    /**
     * Creates one instance lazily; only the first caller's context is used, reduced to its
     * application context so that no activity is kept alive.
     */
    public static DownloadUtil getInstance(Context context) {
        if (instance == null) {
            synchronized(DownloadUtil.class) {
                if (instance == null) {
                    instance = new DownloadUtil(context);
                }
            }
        }
        return instance;
    }
    
    private DownloadUtil(Context context) {
        this.context = context.getApplicationContext();
        downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
    }
    
    public void startDownload(Uri uri) {
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The id saved by the last enqueue, or -1 if none was saved or it has since been cleared
        // below.
        long id = prefs.getLong("KEY_APK_DOWNLOAD_REFERENCE", -1L);
        if (context != null && context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null) {
            File localFile = new File(AppUtils.buildStringTwo(new StringBuilder()
                    .append(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString()), File.separator, "CamCard.apk"));
            // A file already at the fixed path with a saved id counts as finished: a
            // DOWNLOAD_COMPLETE broadcast for that id is sent and no new download starts. A file
            // with no saved id is deleted before downloading again.
            if (localFile.exists()) {
                if (id != -1) {
                    apkDownloadId = id;
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                    intent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
                    context.sendBroadcast(intent);
                    return;
                } else {
                    apkDownloadId = -1;
                    localFile.delete();
                }
            }
        }
        // Reached when no file was found or external storage was unavailable. A saved id is then
        // removed from DownloadManager and dropped from preferences; for example, saved id 42 with
        // the file missing leads to remove(42) and then a fresh enqueue.
        if (id != -1) {
            downloadManager.remove(id);
            prefs.edit().remove("KEY_APK_DOWNLOAD_REFERENCE").commit();
            apkDownloadId = -1;
        }
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setTitle(context.getString(R.string.app_name));
        request.setDescription(context.getString(R.string.cc_662_downloading_tips));
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                "CamCard.apk");
       
        // The new id goes to the static field for progress queries and to preferences so a later
        // call can find it; the begin time is stored in seconds.
        apkDownloadId = downloadManager.enqueue(request);
        prefs.edit().putLong("KEY_APK_DOWNLOAD_REFERENCE", apkDownloadId).commit();
        prefs.edit().putLong("EXTRA_DOWNLOAD_BEGIN_TIME", System.currentTimeMillis() / 1000).commit();
    }
    
    public void registerProgressListener(DownloadProgressListener listener) {
        progressObserver = new DownloadProgressObserver();
        this.progressListener = listener;
        context.getContentResolver().registerContentObserver(downloadsUri, true, progressObserver);
    }
    
    /**
     * Returns {bytes so far, total bytes, status}; when no row matches the id, the defaults {-1,
     * -1, 0} come back unchanged. The cursor is closed in finally even if a column lookup throws.
     */
    public int[] queryDownloadProgress(long id) {
        int[] result = new int[3];
        result[0] = -1; // hasRead
        result[1] = -1; // total
        result[2] = 0; // status
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                result[0] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                result[1] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                result[2] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
    
    public static interface DownloadProgressListener {
        /**
         * @param bytesCompleted -1 if unknown
         * @param totalBytes -1 if unknown
         * @param status value of DownloadManager#COLUMN_STATUS
         */
        void onProgress(int bytesCompleted, int totalBytes, int status);
    }
    
    /**
     * A URL already ending in .apk opens the downloader screen at once; any other URL first has
     * its redirect resolved on a background task. With finishWhenDone, the calling activity is
     * finished after the screen is started.
     */
    public static void downloadAndOpen(final Activity activity, final String url,
            final boolean forceUpdate, final boolean finishWhenDone) {
        if (url.endsWith(".apk")) {
            openApk(activity, url, forceUpdate);
            if (finishWhenDone) {
                activity.finish();
            }
        } else {
            new ApkDownloadTask(activity, url, forceUpdate, finishWhenDone)
            .execute(new String[] {});
        }
    }

    /**
     * With forceUpdate the intent carries only the URL; otherwise EXTRA_DOWNLOAD_FORCE is also set
     * to false.
     */
    public static void openApk(final Activity activity, final String url, boolean forceUpdate) {
        if (forceUpdate) {
            Intent intent = new Intent(activity, DownLoadingActivity.class);
            intent.putExtra("EXTRA_DOWNLOAD_URI", url);
            activity.startActivity(intent);
        } else {
            Intent intent = AppUtils.intentWithStringExtra(activity, DownLoadingActivity.class, "EXTRA_DOWNLOAD_URI", url);
            intent.putExtra("EXTRA_DOWNLOAD_FORCE", false);
            activity.startActivity(intent);
        }
    }

    public static void openWithChooser(final Activity activity, final String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Intent widgetIntent = Intent.createChooser(intent,
                activity.getString(R.string.whichApplication));
        widgetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(widgetIntent);
    }
    
    /**
     * On API levels above 23, the given uri is replaced by a FileProvider uri for the fixed
     * CamCard.apk in the app's external downloads folder, and read access is granted; at 23 and
     * below the given uri is kept. setFlags replaces any flags already on the intent.
     */
    public static Intent buildInstallIntent(final Context context, Uri uri, Intent intent, boolean showToast) {
        intent.setAction(Intent.ACTION_VIEW);
        File file = new File(AppUtils.buildStringTwo(new StringBuilder()
                .append(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString()),
                File.separator, "CamCard.apk"));
        if (Build.VERSION.SDK_INT > 23) {
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider.provider", file);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Util.d(TAG," needChoose = "+showToast+" uri="+uri.toString()+"  file ="+file.getPath().toString());
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    public static void installApk(final Context context, String filePath) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Reads as (path non-empty and API 23 or lower) or API above 23, so below 24 a path is
        // required, while above 23 buildInstallIntent uses the fixed file instead.
        if (!TextUtils.isEmpty(filePath) && currentapiVersion <= 23 || currentapiVersion > 23) {
            Intent intent = Intent.createChooser(new Intent(),
                context.getString(R.string.whichApplication));

            Uri fileUri = null;
            if (!TextUtils.isEmpty(filePath)) {
                fileUri = Uri.parse(filePath);
            }
            intent = buildInstallIntent(context, fileUri, intent, true);
            // The download receiver calls this with a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog from its constructor and resolves the URL's redirect
     * in the background. Then, on the main thread, it dismisses the dialog and opens the result.
     */
    private static class ApkDownloadTask extends AsyncTask<String, Integer, Integer> {
        private Activity activity = null;
        private String url = null;
        private boolean finishWhenDone = false;
        private boolean forceDownload = false;

        private ProgressDialog2 progressDialog = null;

        public ApkDownloadTask(Activity activity, String url,
                boolean forceUpdate, boolean finishWhenDone) {
            this.activity = activity;
            this.url = url;
            this.forceDownload = forceUpdate;
            this.finishWhenDone = finishWhenDone;
            progressDialog = new ProgressDialog2(this.activity);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            url = Util.getRedirectedUrl(url);
            return null;
        }

        @Override
        protected void onPostExecute(Integer code) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The check runs on the resolved URL: one ending in .apk goes to the downloader
            // screen, and anything else is offered to other apps through a chooser.
            if (url.endsWith(".apk")) {
                DownloadUtil.openApk(activity, url, forceDownload);
            } else {
                DownloadUtil.openWithChooser(activity, url);
            }
            if (finishWhenDone) {
                activity.finish();
            }
        }
    }

}
