/*
 * Handler for the message-detail screen. When a message has what equal to 1, it derives a cache
 * file name from the entity's picture URL and checks for that file under the image loader's cache
 * directory. If the file is there, it passes the file's path to the activity's preview setter.
 */
package com.pelrofen.camcard.message.activity;

import android.os.Handler;
import android.os.Message;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;

import java.io.File;

class PictureHandler extends  Handler{
    final AssistantMessageDeatailActivity activity;

    PictureHandler(AssistantMessageDeatailActivity assistantMessageDeatailActivity) {
        this.activity = assistantMessageDeatailActivity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 1) {
            // The file name comes from the picture URL alone, so the same URL always maps to the
            // same cache file.
            String fileName = Util.getCacheFileName(this.activity.assistantEntity.msgPicUrl);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(ImageLoader2.CACHE_DIR);
            stringBuilder.append(fileName);
            File file = new File(stringBuilder.toString());
            // A missing file leaves the preview unchanged. The path is simply CACHE_DIR followed
            // by the file name, with no separator added here.
            if (file.exists()) {
                AssistantMessageDeatailActivity assistantMessageDeatailActivity = this.activity;
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append(ImageLoader2.CACHE_DIR);
                stringBuilder2.append(fileName);
                assistantMessageDeatailActivity.setPreviewBitmap(stringBuilder2.toString());
            }
        }
        // Every message, including what 1, is also passed on to the base Handler.
        super.handleMessage(message);
    }
}
