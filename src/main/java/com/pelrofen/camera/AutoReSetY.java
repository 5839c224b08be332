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
        ModeSwitch s = modeSwitch;
        if (s.dotLayout.getChildCount() == 0) {
            return;
        }
        s.thumb = (ImageView) s.dotLayout.getChildAt(0);
        int[] dot = new int[2];
        int[] side = new int[2];
        s.dotLayout.getLocationInWindow(dot);
        s.leftView.getLocationInWindow(side);
        s.offX = side[0] - dot[0] + (s.leftView.getWidth() - s.thumb.getWidth()) / 2f;
        s.rightView.getLocationInWindow(side);
        s.onX = side[0] - dot[0] + (s.rightView.getWidth() - s.thumb.getWidth()) / 2f;
        s.thumb.setY((s.dotLayout.getHeight() - s.thumb.getHeight()) / 2f);
        s.thumb.setX(s.isChecked() ? s.onX : s.offX);
    }
}
