/*
 * Handles the result of a local image load for one position of an ImageMessageDetailView: it hides
 * the progress bar, tells the handler of a successful load, then passes the bitmap, possibly null,
 * to setBitmapOrPlaceholder.
 */
package com.pelrofen.camcard.chat.views;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.pelrofen.camcard.chat.image.LocalImageLoader;
import com.pelrofen.view.CustomImageView;

/**
 * Shows the loaded image in an {@link ImageMessageDetailView} and notifies the handler.
 */
class ImageLoadCallback implements LocalImageLoader.LocalImageCallback {

    final ImageMessageDetailView detailView;

    final Handler handler;

    final int position;

    ImageLoadCallback(ImageMessageDetailView detailView, Handler handler, int position) {
        this.detailView = detailView;
        this.handler = handler;
        this.position = position;
    }

    @Override
    public void onLoaded(Bitmap bitmap, View view) {
        detailView.progressBar.setVisibility(View.GONE);
        if (bitmap != null) {
            // Message what 103 carries the position as arg1 and 0 as arg2; a null bitmap sends
            // nothing.
            handler.sendMessage(handler.obtainMessage(103, position, 0));
        }
        detailView.setBitmapOrPlaceholder(bitmap, (CustomImageView) view);
    }
}
