/*
 * Resizes the card image at the top of the contact edit screen to suit the orientation. When
 * Util.getOrientation returns 2, the height comes from the edit_contact_top_image_height
 * dimension. Otherwise it is five-ninths of the screen width, and the image zoom is reset to 1.
 */
package com.pelrofen.camcard;

import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.pelrofen.BCRLite.R;

class EditContactLayoutRunnable implements Runnable {
    final EditContactActivity2 activity;

    EditContactLayoutRunnable(EditContactActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (Util.getOrientation(this.activity) == 2) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (this.activity.cardImageView)
                    .getLayoutParams();
            params.height = this.activity
                    .getResources()
                    .getDimensionPixelSize(R.dimen.edit_contact_top_image_height);
            this.activity.cardImageView.setLayoutParams(params);
        } else {
            DisplayMetrics dm = this.activity.getResources()
                    .getDisplayMetrics();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (this.activity.cardImageView)
                    .getLayoutParams();
            // Multiplies before dividing so integer math keeps precision. A 1080-pixel-wide screen
            // gives 1080 * 5 / 9 = 600 pixels.
            params.height = dm.widthPixels * 5 / 9;
            this.activity.cardImageView.setLayoutParams(params);
            this.activity.cardImageView.zoomTo(1F);
        }
    }

}
