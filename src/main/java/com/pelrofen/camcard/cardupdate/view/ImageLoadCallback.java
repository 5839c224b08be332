/*
 * Receives the result of one row's image load and fills in that row's state. On success it shows
 * the rotated image and tags the checkbox with the entity and the cached path that
 * ChooseCardActivity later reads. On failure it shows the load-failed text that ImageRetryListener
 * checks before retrying. In both cases a checked row updates the save button.
 */
package com.pelrofen.camcard.cardupdate.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.tmpmsg.TempPolicy;

class ImageLoadCallback implements ImageLoader2.AvatarLoadCallback {
    final ImageView imageView;
    final int angle;
    final CheckBox checkBox;
    final TempPolicy.CardPhotoUrlEntity entity;
    final TextView tipView;
    final ChooseCardActivity activity;
    
    ImageLoadCallback(ChooseCardActivity activity, ImageView imageView, int angle, CheckBox checkBox,
            TempPolicy.CardPhotoUrlEntity entity, TextView tipView) {
        this.activity = activity;
        this.imageView = imageView;
        this.angle = angle;
        this.checkBox = checkBox;
        this.entity = entity;
        this.tipView = tipView;
    }
    
    @Override
    public void onLoaded(Bitmap bitmap, ImageView imageView, String url) {
        // Loads can finish after the user has left; the views are not touched then.
        if (activity.isFinishing()) {
            return;
        }
        if (bitmap != null) {
            this.imageView.setVisibility(View.VISIBLE);
            // Uses the view passed by the loader for the bitmap and the stored one for visibility.
            imageView.setImageBitmap(Util.rotateBitmap(bitmap, angle));
            checkBox.setTag(entity);
            // The url argument is stored as the local file path that the save and ignore buttons
            // read and delete.
            checkBox.setTag(R.id.tag_key_path, url);
            Util.d("ChooseCardActivity", "path is " + url);
            tipView.setVisibility(View.GONE);
            // Only the chosen row decides the save button, so a load in another row leaves it
            // alone.
            if (checkBox.isChecked()) {
                activity.btnSave.setEnabled(true);
            }
        } else {
            tipView.setVisibility(View.VISIBLE);
            // This exact text is what ImageRetryListener compares against to allow a retry.
            tipView.setText(R.string.hc_show_dialog_title_load_failed);
            tipView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_image_load_error, 0, 0);

            if (checkBox.isChecked()) {
                activity.btnSave.setEnabled(false);
            }
        }
    }
}
