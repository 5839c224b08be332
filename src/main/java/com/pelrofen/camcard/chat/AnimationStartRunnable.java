/*
 * Starts the voice-message animation by scanning the playing voice view's compound drawables and
 * starting each AnimationDrawable among them. VoicePlayCallback.onPlay posts it to that view, so
 * it runs on the UI thread.
 */
package com.pelrofen.camcard.chat;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

class AnimationStartRunnable implements Runnable {
    final VoicePlayCallback holder;

    AnimationStartRunnable(VoicePlayCallback owner) {
        this.holder = owner;
    }

    @Override
    public void run() {
        Drawable[] childDrawable = holder.owner.playingVoiceView.getCompoundDrawables();
        if (childDrawable != null) {
            int length = childDrawable.length;
            for (int i = 0; i < length; i++) {
                Drawable cd = childDrawable[i];
                // Empty drawable slots are null, and instanceof is false for null, so they are
                // skipped.
                if (cd instanceof AnimationDrawable) {
                    ((AnimationDrawable) cd).start();
                }
            }
        }
    }
}
