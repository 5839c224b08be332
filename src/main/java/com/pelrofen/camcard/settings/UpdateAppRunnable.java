/*
 * Runnable that holds a context, version name and APK file and, when run, hands them to
 * UpdateAppActivity.updateApp on whatever thread executes it.
 */
package com.pelrofen.camcard.settings;

import android.content.Context;

import java.io.File;

final class UpdateAppRunnable implements Runnable {
    final Context mContext;
    final String mVersionName;
    final File mApkFile;

    UpdateAppRunnable(Context context, String versionName, File apkFile) {
        this.mContext = context;
        this.mVersionName = versionName;
        this.mApkFile = apkFile;
    }

    @Override
    public void run() {
        UpdateAppActivity.updateApp(mContext, mVersionName, mApkFile);
    }
}
