/*
 * Runnable that loads the nearby_exchange_btn animation resource and starts it on the activity's
 * firstButton. A fresh Animation is loaded on each run.
 */
package com.pelrofen.camcard.note.activities;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pelrofen.BCRLite.R;

class FirstButtonAnimTask implements Runnable {
    final NoteEditActivity activity;

    FirstButtonAnimTask(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Animation anim = AnimationUtils.loadAnimation(this.activity, R.anim.nearby_exchange_btn);
        this.activity.firstButton.startAnimation(anim);
    }
}
