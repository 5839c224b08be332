/*
 * Runnable that plays the nearby_exchange_btn animation on the activity's voiceBgImage1 view. It
 * holds the activity so it can be posted and run at a later time.
 */
package com.pelrofen.camcard.note.activities;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pelrofen.BCRLite.R;

class NoteEditAnimateViewM implements Runnable {
    final NoteEditActivity activity;

    NoteEditAnimateViewM(NoteEditActivity noteEditActivity) {
        this.activity = noteEditActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        Animation loadAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.nearby_exchange_btn);
        this.activity.voiceBgImage1.startAnimation(loadAnimation);
    }
}
