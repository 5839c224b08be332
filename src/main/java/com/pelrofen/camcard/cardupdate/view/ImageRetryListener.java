/*
 * Lets the user retry a failed image load by tapping the row's tip text. The tip text is the
 * state: only the load-failed message allows a new load through ChooseCardActivity.loadImage.
 */
package com.pelrofen.camcard.cardupdate.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.tmpmsg.TempPolicy;

class ImageRetryListener implements View.OnClickListener {
    final TextView tipView;
    final CheckBox checkBox;
    final TempPolicy.CardPhotoUrlEntity entity;
    final ImageView imageView;
    final int angle;
    /**
     * Holds the display id built in onCreate, which is what loadImage expects.
     */
    final String imagePath;
    final ChooseCardActivity activity;
    
    ImageRetryListener(ChooseCardActivity activity, TextView tipView, CheckBox checkBox, ImageView imageView,
            TempPolicy.CardPhotoUrlEntity entity, final int angle, final String imagePath) {
        
        this.activity = activity;
        this.tipView = tipView;
        this.checkBox = checkBox;
        this.imageView = imageView;
        this.entity = entity;
        this.angle = angle;
        this.imagePath = imagePath;
    }
    
    @Override
    public void onClick(View v) {
        // Taps while the text shows anything else, such as the loading text, do nothing.
        boolean retry = TextUtils.equals(tipView.getText(),
                activity.getString(R.string.hc_show_dialog_title_load_failed));
        if (retry) {
            // Changing the text before loading means further taps cannot start a second load until
            // this one fails again.
            tipView.setText(R.string.loading);
            tipView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_image_loading, 0, 0);
            
            Util.d("ChooseCardActivity", "click download image again");
            activity.loadImage(tipView, checkBox, imageView, entity, angle, imagePath);
        }
    }
}
