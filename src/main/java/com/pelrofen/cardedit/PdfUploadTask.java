/*
 * Reads the chosen PDF through the content resolver on a worker thread and uploads it with the
 * given token and the fragment's ecardId. Whether the reply key is empty decides success. A cached
 * attachment gets a download address built from that key, the fragment's upload state and panel
 * are reset on the UI thread, and the result is reported last.
 */
package com.pelrofen.cardedit;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.util.DownloadUrlUtil;

import java.io.InputStream;

import logging.AppLog;

/**
 * Sends the picked PDF to the e-card on a worker. A file the server took is kept in the
 * attachment list under the key it gives; either way the uploading row goes and the result shows.
 */
final class PdfUploadTask implements Runnable {
    final long fileSize;
    final Uri uri;
    final CardInfoEditFragment fragment;
    final String token;
    final String fileName;

    PdfUploadTask(long fileSize, Uri uri, CardInfoEditFragment fragment, String token, String fileName) {
        this.fileSize = fileSize;
        this.uri = uri;
        this.fragment = fragment;
        this.token = token;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        final Activity activity = fragment.getActivity();
        // A finished activity leaves no resolver to read from and no screen to update, so the
        // whole upload is skipped.
        if (Util.isActivityFinished(activity)) {
            return;
        }
        String key = null;
        // try-with-resources closes the stream whether the upload returns or throws; if
        // openInputStream gives null, key stays null.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            if (in != null) {
                key = TianShuAPI.uploadEcardAttachment(token, fragment.ecardId, fileName, in);
            }
        } catch (Exception e) {
            AppLog.e("PdfUploadTask", e.toString());
        }
        // A null or empty key, including one left by an exception, counts as a failure.
        boolean success = !TextUtils.isEmpty(key);
        if (success) {
            CardInfoEditFragment.cacheAttachment(fragment, key, DownloadUrlUtil.buildDownloadUrl(activity, key), fileName, "1");
        }
        // The flag and the panel are reset together, and only while the screen is alive.
        if (!Util.isActivityFinished(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.isUploadingPdf = false;
                    fragment.uploadingPanel.removeAllViews();
                    fragment.uploadingPanel.setVisibility(View.GONE);
                }
            });
        }
        // The result is reported even if the activity finished during the upload.
        CardInfoEditFragment.showUploadResult(fragment, success);
    }
}
