/*
 * Posted by EditContactFocusListener once isColorChanged is set: it resets the card image to its
 * standard height and animates it toward the focused field's positions with the activity's image
 * matrix.
 */
package com.pelrofen.camcard;

import android.widget.RelativeLayout;

import com.pelrofen.BCRLite.R;

class ContactTopImageRunnable2 implements Runnable {
    final EditContactFocusListener host;
    final int[] positions;

    ContactTopImageRunnable2(EditContactFocusListener editContactFocusListener, int[] iArr) {
        this.host = editContactFocusListener;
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
