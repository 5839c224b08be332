/*
 * Shows a hint layout whose hand image slides down in a repeating animation, and runs that
 * animation only while the view is visible. Both constructors inflate the hint and build the
 * animation set. onVisibilityChanged then starts the set when the view becomes visible and cancels
 * it otherwise.
 */
package com.pelrofen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrofen.BCRLite.R;

public class TryToPullDownLayout extends RelativeLayout{
    private AnimationSet animationSet;

    public TryToPullDownLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupAnimation();
    }

    public TryToPullDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAnimation();
    }

    private void setupAnimation() {
        View root = inflate(getContext(), R.layout.layout_trytopulldown, null);
        ImageView hand = (ImageView) root.findViewById(R.id.trytopulldown_hand);
        // endY is the slide distance in pixels, taken from a dimension resource so it scales with
        // screen density.
        int endY = getResources().getDimensionPixelSize(R.dimen.trytopulldown_y);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0 ,endY);
        translateAnimation.setDuration(1000);
        translateAnimation.setFillAfter(true);
        // A zero-distance translation that begins at 1000 ms, stretching the whole set to two
        // seconds after the slide.
        TranslateAnimation returnAnimation =
                new TranslateAnimation(0, 0, 0 ,0);
        returnAnimation.setStartOffset(1000);
        returnAnimation.setDuration(1000);
        animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(returnAnimation);
        // LoopingAnimationListener receives the set's events along with this layout and the hand
        // view.
        animationSet.setAnimationListener(new LoopingAnimationListener(this, hand));
        hand.setAnimation(animationSet);
        addView(root);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (animationSet != null) {
            if (visibility == View.VISIBLE) {
                animationSet.start();
            } else {
                animationSet.cancel();
            }
        }
        super.onVisibilityChanged(changedView, visibility);
    }
}
