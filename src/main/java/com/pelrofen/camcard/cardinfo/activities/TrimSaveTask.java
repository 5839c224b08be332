/*
 * Background job that puts the original image into a new file at activity.imagePath and reports to
 * the activity's handler by code. It sends 10001 first, then copies a local originFilePath, copies
 * from syncImageDir or downloads through TianShuAPI when isFileNameMine is false, or fetches the
 * .ori file by URL otherwise. Success sends 10004, directly or through TrimDownloadCallback; a
 * missing source, failed download or caught exception sends 10003.
 */
package com.pelrofen.camcard.cardinfo.activities;

import android.text.TextUtils;

import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camera.DownloadUtil;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.util.DownloadUrlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class TrimSaveTask implements Runnable {
    final ManualScannerTrimActivity activity;
    
    TrimSaveTask(ManualScannerTrimActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.handler
                    .sendEmptyMessage(10001);
            // Assigned before any copy, so imagePath holds the new target path even when the later
            // steps fail.
            activity.imagePath = activity.createOutputFileName(false);
            // A non-empty originFilePath decides the source; if that file is gone the job sends
            // 10003 without trying the others.
            if (!TextUtils.isEmpty(activity.originFilePath)) {
                if (new File(activity.originFilePath).exists()) {
                    ColorResolver.copyFile(new File(activity.originFilePath),
                            new File(activity.imagePath));
                    activity.handler
                            .sendEmptyMessage(10004);
                } else {
                    activity.handler
                            .sendEmptyMessage(10003);
                }

            } else if (!activity.isFileNameMine) {
                File file = new File(PathConstants.syncImageDir + activity.fileName);
                // A local copy under syncImageDir avoids the network; otherwise downloadOriginal
                // writes into imagePath.
                if (file.exists()) {
                    ColorResolver.copyFile(file, new File(
                            activity.imagePath));
                    activity.handler
                            .sendEmptyMessage(10004);
                } else {
                    // No code is sent after this call; 10004 comes only from
                    // TrimDownloadCallback.onComplete.
                    TianShuAPI.downloadOriginal("CamCard_Image", activity.fileName,
                            new FileOutputStream(activity.imagePath),
                            new TrimDownloadCallback(this), 0);
                }
            } else {
                // The file name plus the .ori suffix is fetched, e.g. abc becomes abc.ori.
                String phototUrl = DownloadUrlUtil.buildDownloadUrl(
                        activity, activity.fileName + ".ori");
                boolean downloadSuc = DownloadUtil.saveUrlToFile(
                        phototUrl, activity.imagePath);
                if (downloadSuc) {
                    activity.handler
                            .sendEmptyMessage(10004);
                } else {
                    activity.handler
                            .sendEmptyMessage(10003);
                }
            }

        } catch (TianShuException e) {
            // Each caught failure, including a FileOutputStream that cannot be opened, ends with
            // code 10003.
            Util.d("ScannerTrimActivity", "TianShuException --> " + e.getErrorMsg());
            e.printStackTrace();
            activity.handler
                    .sendEmptyMessage(10003);
        } catch (FileNotFoundException e) {
            Util.d("ScannerTrimActivity", "FileNotFoundException --> " + e.getMessage());
            e.printStackTrace();
            activity.handler
                    .sendEmptyMessage(10003);
        } catch (IOException e) {
            Util.d("ScannerTrimActivity", "IOException --> " + e.getMessage());
            e.printStackTrace();
            activity.handler
                    .sendEmptyMessage(10003);
        }
    }

}
