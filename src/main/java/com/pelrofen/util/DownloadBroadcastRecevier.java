/*
 * Installs the downloaded APK when a download-complete broadcast carries the same id as the one
 * saved under KEY_APK_DOWNLOAD_REFERENCE. It then removes that saved id, so a repeated broadcast
 * for the same download does nothing.
 */
package com.pelrofen.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceManager;

public class DownloadBroadcastRecevier extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1); 
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		long downloadId = prefs.getLong("KEY_APK_DOWNLOAD_REFERENCE", -1);
		// -1 is the default for both the missing extra and the missing preference, so nothing runs
		// when no download id has been saved.
		if (downloadId != -1 && id == downloadId) {
			// Above API 23, DownloadUtil.installApk is given a null path. On older versions, the
			// local URI of the file is first looked up through DownloadManager.
			if (Build.VERSION.SDK_INT > 23) {
				//7.0以上安装apk带来的变化
				DownloadUtil.installApk(context, null);
				if (downloadId != -1) {
					prefs.edit().remove("KEY_APK_DOWNLOAD_REFERENCE").commit();
				}
			}else{
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(id);
				DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				Cursor c = manager.query(query);
				if (c != null) {
					if (c.moveToFirst()) {
						int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
						int columnIndex2 = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
						String name = c.getString(columnIndex);
						// Passes the COLUMN_LOCAL_URI string. If the query finds no row, nothing
						// is installed and the saved id is kept.
						DownloadUtil.installApk(context, c.getString(columnIndex2));
						if (downloadId != -1) {
							prefs.edit().remove("KEY_APK_DOWNLOAD_REFERENCE").commit();
						}
					}
					c.close();
				}
			}
		}
	}
}
