/*
 * Image-load callback that puts the loaded bitmap into the target view, or a placeholder drawable
 * when loading gave no bitmap.
 */
package com.pelrofen.camcard.infoflow;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.image.LocalImageLoader;

class ImageLoadFallbackCallback implements LocalImageLoader.LocalImageCallback {

    final int fallbackType;

    ImageLoadFallbackCallback(NewLikeListActivity.LikeListAdapter adapter, int fallbackType) {
        this.fallbackType = fallbackType;
    }

    @Override
    public void onLoaded(Bitmap bitmap, View view) {
        // A null bitmap picks the placeholder by fallbackType: 3 shows the unknown-link drawable
        // and any other value the download-failed one. The view is always cast to ImageView, so it
        // must be one.
        if(bitmap == null) {
            if(fallbackType == 3)
                ((ImageView)view).setImageResource(R.drawable.unknown_link);
            else
                ((ImageView)view).setImageResource(R.drawable.note_image_download_failed);
        } else {
            ((ImageView)view).setImageBitmap(bitmap);
        }
    }

}
