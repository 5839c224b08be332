package com.pelrofen.cardedit;

import android.text.TextUtils;

import com.pelrofen.tianshu.TianShuAPI;

import java.io.FileInputStream;
import java.io.InputStream;

import logging.AppLog;

/**
 * Sends the cropped custom background picture to the image store on a worker; the editor's
 * handler gets its address (MSG_CROP_IMAGE, which commits it as the template's own background) or
 * MSG_CROP_IMAGE_FAIL.
 */
final class UploadCustomBgTask implements Runnable {
    final CardStyleHorizontalEditFragment fragment;
    final String path;

    UploadCustomBgTask(CardStyleHorizontalEditFragment fragment, String path) {
        this.fragment = fragment;
        this.path = path;
    }

    @Override
    public void run() {
        String url = null;
        try (InputStream in = new FileInputStream(path)) {
            url = TianShuAPI.uploadImage(in);
        } catch (Exception e) {
            AppLog.e("UploadCustomBgTask", e.toString());
        }
        if (TextUtils.isEmpty(url)) {
            fragment.handler.sendEmptyMessage(CardStyleHorizontalEditFragment.MSG_CROP_IMAGE_FAIL);
        } else {
            fragment.handler.obtainMessage(CardStyleHorizontalEditFragment.MSG_CROP_IMAGE, url).sendToTarget();
        }
    }
}
