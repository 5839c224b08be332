package com.pelrofen.camera;

import android.content.Context;
import android.widget.ImageView;

/**
 * Runs once the switch is laid out: takes the dot of the dot row as the thumb, works out where it
 * stands under the left (offX) and the right (onX) image, centres it in the row and puts it on the
 * side that is checked.
 */
class AutoReSetY implements Runnable {
    final ModeSwitch modeSwitch;
    final Context context;

    AutoReSetY(ModeSwitch modeSwitch, Context context) {
        this.modeSwitch = modeSwitch;
        this.context = context;
    }

    @Override
    public void run() {
        if (modeSwitch.dotLayout.getChildCount() == 0) {
            return;
        }
        modeSwitch.thumb = (ImageView) modeSwitch.dotLayout.getChildAt(0);
        int[] dot = new int[2];
        int[] side = new int[2];
        modeSwitch.dotLayout.getLocationInWindow(dot);
        modeSwitch.leftView.getLocationInWindow(side);
        modeSwitch.offX = side[0] - dot[0] + (modeSwitch.leftView.getWidth() - modeSwitch.thumb.getWidth()) / 2f;
        modeSwitch.rightView.getLocationInWindow(side);
        modeSwitch.onX = side[0] - dot[0] + (modeSwitch.rightView.getWidth() - modeSwitch.thumb.getWidth()) / 2f;
        modeSwitch.thumb.setY((modeSwitch.dotLayout.getHeight() - modeSwitch.thumb.getHeight()) / 2f);
        modeSwitch.thumb.setX(modeSwitch.isChecked() ? modeSwitch.onX : modeSwitch.offX);
    }
}
