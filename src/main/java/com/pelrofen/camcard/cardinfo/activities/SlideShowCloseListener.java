/*
 * Single-tap listener that finishes the slide-show activity, so one tap on the image closes it.
 */
package com.pelrofen.camcard.cardinfo.activities;

import com.pelrofen.view.CustomImageView;

class SlideShowCloseListener implements CustomImageView.SingleTapListener {
    final CardSlideShowActivity activity;
    
    SlideShowCloseListener(CardSlideShowActivity aAct) {
        activity = aAct;
    }

    @Override
    public void onSingleTap() {
        activity.finish();
        
    }

}
