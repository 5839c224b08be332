/*
 * Image download callback that puts the loaded bitmap into the target view, or a fallback drawable
 * when loading fails; the target view must be an ImageView.
 */
package com.pelrofen.camcard.infoflow;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.util.ImageDownloader;

class BitmapLoadListener implements ImageDownloader.BitmapCallback{

    final int position;

    BitmapLoadListener(NewLikeListActivity.MyLikeListAdapter adapter, int position){
        this.position = position;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, View view) {
        // A null bitmap means the load failed: position 3 gets the unknown-link icon, and every
        // other position gets the download-failed icon.
        if (bitmap == null) {
            if(position == 3){
                ((ImageView)view).setImageResource(R.drawable.unknown_link);
            }else{
                ((ImageView) view).setImageResource(R.drawable.note_image_download_failed);
            }
        }else {
            ((ImageView) view).setImageBitmap(bitmap);
        }
    }
}
