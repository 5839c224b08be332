/*
 * ImageLoader2 callback that updates the card image area of a MergerContactDetailActivity. A
 * loaded bitmap is put into the ImageView, and the view covering it is hidden. A null bitmap
 * switches the surrounding views to an error look, with the error drawable and cc_load_error text,
 * and makes imageViewView start a retry through RetryLoadClickListener.
 */
package com.pelrofen.camcard.settings;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.main.ImageLoader2;

class ImageLoadCallback implements ImageLoader2.ImageLoadListener {
    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
        // On success, the view over the image is hidden and made unclickable, so
        // taps reach the image itself.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            imageViewView.setVisibility(View.GONE);
            imageViewView.setClickable(false);
            imageView.setClickable(true);
            return;
        }
        // On a null bitmap, imageViewView stays visible and clickable as the retry target, and the
        // ImageView passed in is left unchanged.
        placeholderView.setBackgroundResource(R.drawable.layer_unable_gray_bottom_left);
        backgroundView.setBackgroundResource(R.drawable.layer_not_choose_grey_side);
        image.setImageResource(R.drawable.ic_image_load_error);
        text.setText(R.string.cc_load_error);
        imageViewView.setOnClickListener(new RetryLoadClickListener(this));
    }

    /**
     * Kept so that RetryLoadClickListener can reach the activity's layout and merge data through
     * this callback.
     */
    final MergerContactDetailActivity activity;
    final View imageViewView;
    final View placeholderView;
    final View backgroundView;
    final ImageView image;
    final TextView text;

    ImageLoadCallback(MergerContactDetailActivity activity, View imageView, View mergeImageLayout, View mergeImageTitleLayout, ImageView ivOldBcrImage, TextView tvOldBcrImage) {
        this.activity = activity;
        this.imageViewView = imageView;
        this.placeholderView = mergeImageLayout;
        this.backgroundView = mergeImageTitleLayout;
        this.image = ivOldBcrImage;
        this.text = tvOldBcrImage;
    }
}
