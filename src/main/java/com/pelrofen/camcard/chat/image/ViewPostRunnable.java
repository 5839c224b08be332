/*
 * Delivers a loaded avatar through View.post when AvatarLoader has no handler.
 */
package com.pelrofen.camcard.chat.image;

import android.graphics.Bitmap;

class ViewPostRunnable implements Runnable {
    
    final AvatarLoader.LoadRequest request;
    final Bitmap bitmap;
    
    ViewPostRunnable(AvatarLoader loader, AvatarLoader.LoadRequest request, Bitmap bitmap) {
        this.request = request;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // Compares the view's id-keyed tag with the request's path so that stale results are
        // dropped.
        boolean isValid = request.view.getTag(request.view.getId()).equals(request.url);
        
        if (isValid) {
            request.callback.onLoaded(bitmap, request.view);
        }
    }
    
}
