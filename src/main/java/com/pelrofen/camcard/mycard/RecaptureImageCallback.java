/*
 * Shows a loaded image in its view and relabels the fragment's capture button: the recapture label
 * when a bitmap arrived, another label when it is null, with the view left unchanged in that case.
 */
package com.pelrofen.camcard.mycard;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;

class RecaptureImageCallback implements com.pelrofen.camcard.main.ImageLoader2.ImageLoadListener {
    final BigAvatarDialogFragment fragment;

    RecaptureImageCallback(BigAvatarDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            fragment.captureButton.setText(R.string.a_label_recapture);
        } else {
            fragment.captureButton.setText(R.string.cc_62_0106a);
        }
    }
}
