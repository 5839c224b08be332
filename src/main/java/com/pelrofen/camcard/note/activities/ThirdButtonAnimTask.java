/*
 * Runnable that loads the nearby_exchange_btn animation resource and starts it on the activity's
 * thirdButton. A fresh Animation is loaded on each run.
 */
package com.pelrofen.camcard.note.activities;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pelrofen.BCRLite.R;

class ThirdButtonAnimTask implements Runnable {
    final NoteEditActivity activity;

    ThirdButtonAnimTask(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Animation anim = AnimationUtils.loadAnimation(this.activity, R.anim.nearby_exchange_btn);
        this.activity.thirdButton.startAnimation(anim);
    }
}
