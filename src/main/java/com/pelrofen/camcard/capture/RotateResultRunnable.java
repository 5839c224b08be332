/*
 * Runs on the UI thread once WaitForPreviewRunnable posts it. It rotates the result image by
 * cameraRotation minus the result type, then shrinks the animation view to the image's displayed
 * size over 300 ms. ScaleAnimationEndListener then shows the result layout.
 */
package com.pelrofen.camcard.capture;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;

class RotateResultRunnable implements Runnable {
    final WaitForPreviewRunnable waitRunnable;
    
    RotateResultRunnable(WaitForPreviewRunnable wait) {
        waitRunnable = wait;
    }
    
    @Override
    public void run() {
        int ivRotation = waitRunnable.fragment.cameraRotation - waitRunnable.resultType;
        waitRunnable.fragment.dealImageView.setRotation(ivRotation);
        float scaleX = 0, scaleY = 0;
        // At 0 or 180 degrees, width is compared with width. Otherwise the image lies sideways, so
        // its width is compared with the view's height. For example, 90 minus 0 is 90, and a
        // 600-pixel displayed width over a 1200-pixel view height gives scaleX 0.5.
        if (ivRotation % 180 == 0) {
            scaleX = (float) waitRunnable.fragment.dealImageView.getDisplayedWidth()
                    / waitRunnable.fragment.animationView.getWidth();
            scaleY = (float) waitRunnable.fragment.dealImageView.getDisplayedHeight()
                    / waitRunnable.fragment.animationView.getHeight();
        } else {
            scaleX = (float) waitRunnable.fragment.dealImageView.getDisplayedWidth()
                    / waitRunnable.fragment.animationView.getHeight();
            scaleY = (float) waitRunnable.fragment.dealImageView.getDisplayedHeight()
                    / waitRunnable.fragment.animationView.getWidth();
        }
        Util.d("CaptureFragment", "ivRotation-->" + ivRotation);


        // The scale runs from full size to the computed factors and pivots on the view's centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1, scaleX,
                1, scaleY,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setAnimationListener(new ScaleAnimationEndListener(this));
        // The black background shows behind the shrinking view.
        waitRunnable.fragment.mainContent.setBackgroundResource(R.color.color_black);
        waitRunnable.fragment.animationView.startAnimation(scaleAnimation);
    }
    
}
