/*
 * Wraps an APK install for a downloaded file as a Runnable, so the caller can post or schedule it
 * later.
 */
package com.pelrofen.camcard.settings;

import android.content.Context;

import com.pelrofen.util.DownloadUtil;

import java.io.File;

final class InstallApkTask implements Runnable {

    final Context context;
    final String fileName;
    final File apkFile;

    InstallApkTask(Context context, String fileName,
                          File apkFile) {
        this.context = context;
        this.fileName = fileName;
        this.apkFile = apkFile;
    }

    @Override
    public void run() {
        // Only the file's path and the stored context are passed to DownloadUtil.installApk.
        DownloadUtil.installApk(context, apkFile.getPath());
    }

}
