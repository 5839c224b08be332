/*
 * Restarts the animation on the same image every time it ends, so it plays in an endless loop; the
 * start and repeat callbacks do nothing.
 */
package com.pelrofen.view;

import android.view.animation.Animation;
import android.widget.ImageView;

class LoopingAnimationListener implements Animation.AnimationListener {
    
    LoopingAnimationListener(final TryToPullDownLayout pullDownLayout, final ImageView image) {
        super();
        imageView = image;
    }

    public void onAnimationEnd(Animation animation) {
        imageView.setAnimation(animation);
        animation.start();
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    private final ImageView imageView;

}
