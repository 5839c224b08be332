/*
 * Animator listener that sets a view's background back to the transparent color once an animation
 * ends; HighlightItemRunnable attaches it to its row highlight fade.
 */
package com.pelrofen.camcard.main.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.pelrofen.BCRLite.R;

class BackgroundResetListener extends AnimatorListenerAdapter {

    final View view;

    BackgroundResetListener(HighlightItemRunnable runnable, View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // reset to transparent
        view.setBackgroundResource(R.color.color_transparent);
    }

}
