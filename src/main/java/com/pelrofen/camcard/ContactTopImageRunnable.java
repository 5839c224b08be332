/*
 * Restores the card image after a keyboard change on the edit-contact screen. It sets
 * isColorChanged and resets the image height to the dimension resource. It hides the bottom view
 * (international version only) and the cloud check button, then animates to the field position
 * that EditContactFocusListener stored.
 */
package com.pelrofen.camcard;

import android.view.View;
import android.widget.RelativeLayout;

import app.cloud.AppConfig;

import com.pelrofen.BCRLite.R;

class ContactTopImageRunnable implements Runnable {
    final KeyBoardStateListener host;

    ContactTopImageRunnable(KeyBoardStateListener keyboardListener) {
        this.host = keyboardListener;
    }

    public void run() {
        // Once this is set, later focus changes in EditContactFocusListener post
        // ContactTopImageRunnable2 instead of only storing the position.
        host.activity.isColorChanged = true;
        // 回复图片大小
        RelativeLayout.LayoutParams lpt = (RelativeLayout.LayoutParams) host.activity.cardImageView
                .getLayoutParams();
        lpt.height = host.activity.getResources().getDimensionPixelSize(
                R.dimen.edit_contact_top_image_height);
        host.activity.cardImageView.setLayoutParams(lpt);

        if (AppConfig.getInstance().isInternationalVersion()) {
            host.activity.bottomView.setVisibility(View.GONE);
        }
        host.activity.cloudCheckButton.setVisibility(View.GONE);
        if (host.activity.lastEditPosition != null) {
            host.activity.cardImageView.animateToRect(host.activity.lastEditPosition, host.activity.imageMatrix);
        }
    }
}
