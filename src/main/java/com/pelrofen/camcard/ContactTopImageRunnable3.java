/*
 * Does the same reset as ContactTopImageRunnable2, but for ContactSelectListener: the card image
 * returns to its standard height from the dimension resource, then animates toward the given
 * positions with the activity's image matrix.
 */
package com.pelrofen.camcard;

import android.widget.RelativeLayout;

import com.pelrofen.BCRLite.R;

class ContactTopImageRunnable3 implements Runnable {
    final ContactSelectListener host;
    final int[] positions;

    ContactTopImageRunnable3(ContactSelectListener contactSelectListener, int[] iArr) {
        this.host = contactSelectListener;
        this.positions = iArr;
    }

    public void run() {
        RelativeLayout.LayoutParams lpt;
        // 回复图片大小
        lpt = (RelativeLayout.LayoutParams) host.activity.cardImageView.getLayoutParams();
        lpt.height = host.activity.getResources().getDimensionPixelSize(
                R.dimen.edit_contact_top_image_height);
        host.activity.cardImageView.setLayoutParams(lpt);
        host.activity.cardImageView.animateToRect(positions, host.activity.imageMatrix);
    }
}
