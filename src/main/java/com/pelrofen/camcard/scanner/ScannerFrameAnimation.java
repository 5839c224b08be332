/*
 * Frame animation wrapper for the scanner screen that only adds a reference to the owning
 * activity.
 */
package com.pelrofen.camcard.scanner;

import android.graphics.drawable.AnimationDrawable;

class ScannerFrameAnimation extends FrameAnimationWrapper {
    final ScannerActivity activity;

    ScannerFrameAnimation(ScannerActivity activity, AnimationDrawable frames) {
        super(frames);
        this.activity = activity;
    }

}
