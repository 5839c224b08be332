package com.pelrofen.camcard.cardexchange.fragments;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/** The first of the search's three staggered pulses (the others start 1 s and 2 s later). */
class AnimStartRunnable implements Runnable {
    final NearbyExchangeFragment fragment;

    AnimStartRunnable(NearbyExchangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        pulse(fragment.animImage1);
        fragment.animImage4.setVisibility(View.VISIBLE);
        pulse(fragment.animImage4);
    }

    /** A ring that grows to three times its size and fades out, every 3 s. */
    static void pulse(View view) {
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(1f, 3f, 1f, 3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setRepeatCount(Animation.INFINITE);
        AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
        alpha.setRepeatCount(Animation.INFINITE);
        set.addAnimation(scale);
        set.addAnimation(alpha);
        set.setDuration(3000);
        view.startAnimation(set);
    }
}
