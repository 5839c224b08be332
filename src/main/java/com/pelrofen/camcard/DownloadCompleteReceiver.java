/*
 * Listens for DownloadManager completion broadcasts and installs the APK whose download id is
 * stored under KEY_APK_DOWNLOAD_REFERENCE in default preferences. Above API 23 it calls
 * DownloadUtil.installApk with a null path. On older versions it looks up the finished download's
 * local_uri and passes that instead. The stored reference is removed only after an install call,
 * so a mismatched id or an empty query leaves it in place.
 */
package com.pelrofen.camcard;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceManager;

import com.pelrofen.util.DownloadUtil;

class DownloadCompleteReceiver extends BroadcastReceiver {
    /**
     * The application argument is not kept.
     */
    DownloadCompleteReceiver(BcrApplication bcrApplication) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.DOWNLOAD_COMPLETE".equals(intent.getAction())) {
            long longExtra = intent.getLongExtra("extra_download_id", -1L);
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String KEY_APK_DOWNLOAD_REFERENCE = "KEY_APK_DOWNLOAD_REFERENCE";
            long reference = defaultSharedPreferences.getLong(KEY_APK_DOWNLOAD_REFERENCE, -1L);
            // A broadcast without an id yields -1, which never matches, because a missing
            // reference also reads -1 and is rejected first.
            if (reference != -1 && longExtra == reference) {
                if (Build.VERSION.SDK_INT > 23) {
                    DownloadUtil.installApk(context, null);
                    if (reference != -1) {
                        defaultSharedPreferences.edit().remove(KEY_APK_DOWNLOAD_REFERENCE).commit();
                    }
                } else {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(longExtra);
                    Cursor cursor = ((DownloadManager) context.getSystemService("download")).query(query);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            DownloadUtil.installApk(context, cursor.getString(cursor.getColumnIndex("local_uri")));
                            if (reference != -1) {
                                defaultSharedPreferences.edit().remove(KEY_APK_DOWNLOAD_REFERENCE).commit();
                            }
                        }
                        // The cursor is closed whether or not it had a row.
                        cursor.close();
                    }
                }
            }
        }
    }
}
