/*
 * Creates the switch's indicator dot and places it under the selected side. It builds a circular
 * ImageView in the switch colour, adds it to dotLayout, and records in offX and onX the x that
 * centres the dot under leftView and under rightView. The dot is then moved to the side given by
 * checked, and only that label is marked selected. Those positions come from the labels' x and
 * width, so the labels must be laid out before this runs.
 */
package com.pelrofen.camera;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

class ModeSwitchIndicatorTask implements Runnable {

    final ModeSwitch modeSwitch;
    final Context context;

    ModeSwitchIndicatorTask(ModeSwitch modeSwitch, Context context) {
        this.modeSwitch = modeSwitch;
        this.context = context;
    }

    @Override
    public void run() {
        float density = modeSwitch.getContext().getResources().getDisplayMetrics().density;
        ImageView thumb = new ImageView(context);
        GradientDrawable thumbDrawable = new GradientDrawable();
        thumbDrawable.setShape(GradientDrawable.OVAL);
        thumbDrawable.setColor(modeSwitch.color);
        // 8 dp in pixels; a density of 2.0 gives a 16 px dot.
        int thumbSize = (int) (density * 8);
        thumbDrawable.setSize(thumbSize, thumbSize);
        thumb.setImageDrawable(thumbDrawable);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        modeSwitch.thumb = thumb;
        modeSwitch.dotLayout.addView(thumb, lp);
        // Measuring gives the drawable's size before layout, which offX and onX need.
        thumb.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // For example, leftView at x 40 with width 100 and a 16 px dot gives offX = 40 + 50 - 8 =
        // 82.
        modeSwitch.offX = modeSwitch.leftView.getX() + modeSwitch.leftView.getWidth() / 2 - modeSwitch.thumb.getMeasuredWidth() / 2;
        modeSwitch.onX = modeSwitch.rightView.getX() + modeSwitch.rightView.getWidth() / 2 - modeSwitch.thumb.getMeasuredWidth() / 2;
        thumb.setX(modeSwitch.checked ? modeSwitch.onX : modeSwitch.offX);
        modeSwitch.leftView.setSelected(!modeSwitch.checked);
        modeSwitch.rightView.setSelected(modeSwitch.checked);
    }
}
