/*
 * Delivers an avatar loaded by the worker to its callback on the handler's thread, checking the
 * view's tag first.
 */
package com.pelrofen.camcard.chat.image;

import android.graphics.Bitmap;
import android.text.TextUtils;

class HandlerPostRunnable implements Runnable {
    
    final AvatarLoader.LoadRequest request;
    final Bitmap bitmap;
    
    HandlerPostRunnable(AvatarLoader loader, AvatarLoader.LoadRequest request, Bitmap bitmap) {
        this.request = request;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // TextUtils.equals accepts a null tag. A mismatch means the view was rebound, and the
        // bitmap is dropped.
        String urlTag = (String)(request.view.getTag(request.view.getId()));
        boolean isValid = TextUtils.equals(urlTag, request.url);
        
        if (isValid) {
            request.callback.onLoaded(bitmap, request.view);
        }
    }
}
