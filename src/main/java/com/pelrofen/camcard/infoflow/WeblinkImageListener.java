package com.pelrofen.camcard.infoflow;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.image.LocalImageLoader;

/** The web link's picture, or the unknown-link picture when it cannot be loaded. */
class WeblinkImageListener implements LocalImageLoader.LocalImageCallback {
    WeblinkImageListener(InfoFlowFragment fragment) {
    }

    @Override
    public void onLoaded(Bitmap bitmap, View view) {
        if (bitmap != null) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            ((ImageView) view).setImageResource(R.drawable.unknown_link);
        }
    }
}
