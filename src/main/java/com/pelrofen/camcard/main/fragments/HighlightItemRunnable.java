/*
 * Flashes the background of one visible list row from white to the pressed blue and back. It picks
 * the row by the child index that SelectIndexRunnable stores in selectionState.
 */
package com.pelrofen.camcard.main.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.pelrofen.BCRLite.R;

// select highlight item runnable
class HighlightItemRunnable implements Runnable {

    final FragmentMessageHandler owner;

    HighlightItemRunnable(FragmentMessageHandler holder) {
        this.owner = holder;
    }

    @Override
    public void run() {
        // -1 means no row is waiting. A finishing or missing activity is skipped because the
        // colors are read from its resources.
        if (owner.fragment.selectionState != -1) {
            if (owner.fragment.getActivity() == null
                    || owner.fragment.getActivity().isFinishing()) {
                return;
            }

            // getChildAt takes an index among the visible children, not an adapter position. It
            // returns null when that row is off screen, and then no animation runs.
            View child = owner.fragment.lv
                    .getChildAt(owner.fragment.selectionState);
            if (child != null) {
                final View expand = child.findViewById(R.id.ll_item_animator);
                if (expand != null) {
                    ObjectAnimator objectAnimator = ObjectAnimator
                            .ofInt(expand, "backgroundColor",
                                    owner.fragment.getActivity().getResources().getColor(R.color.color_white),
                                    owner.fragment.getResources()
                                            .getColor(R.color.color_blue_item_pressed),
                                    owner.fragment.getResources().getColor(R.color.color_white));
                    objectAnimator.setDuration(1000);
                    // ArgbEvaluator blends the three colors channel by channel; plain int
                    // interpolation would produce wrong colors.
                    objectAnimator.setEvaluator(new ArgbEvaluator());

                    objectAnimator
                            .addListener(new BackgroundResetListener(this,
                                    expand));

                    objectAnimator.setRepeatCount(0);
                    objectAnimator.start();
                }
            }
            owner.fragment.selectionState = 0;
        }
    }
}
