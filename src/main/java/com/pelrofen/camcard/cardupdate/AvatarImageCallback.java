/*
 * Avatar loader callback that shows a loaded bitmap in the target view, which it casts to
 * ImageView; a null bitmap leaves the view's current image unchanged.
 */
package com.pelrofen.camcard.cardupdate;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.pelrofen.camcard.chat.image.AvatarLoader;

class AvatarImageCallback implements AvatarLoader.LoadCallback {
    AvatarImageCallback(NewCardUpdateActivity.CardListAdapter cardListAdapter) {
        super();
    }

    @Override
    public void onLoaded(Bitmap bitmap, View view) {
        if (bitmap != null) {
            ((ImageView) view).setImageBitmap(bitmap);
        }
    }
}
