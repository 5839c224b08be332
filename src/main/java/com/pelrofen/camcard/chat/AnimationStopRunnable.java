/*
 * Ends voice playback in the chat list. VoicePlayCallback.onFinish posts it; it stops every
 * AnimationDrawable on the playing voice view and then may start the next unread voice message,
 * which was found before posting.
 */
package com.pelrofen.camcard.chat;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

class AnimationStopRunnable implements Runnable {
    final VoicePlayCallback holder;
    final boolean stopped;
    final ChatListAdapter.MessageItem target;

    AnimationStopRunnable(VoicePlayCallback owner, boolean stopped, ChatListAdapter.MessageItem target) {
        this.holder = owner;
        this.stopped = stopped;
        this.target = target;
    }

    @Override
    public void run() {
        Drawable[] childDrawable = this.holder.owner.playingVoiceView.getCompoundDrawables();
        if (childDrawable != null) {
            int length = childDrawable.length;
            for (int cc = 0; cc < length; cc++) {
                Drawable cd = childDrawable[cc];
                if (cd instanceof AnimationDrawable) {
                    AnimationDrawable ad = (AnimationDrawable) cd;
                    ad.stop();
                    // Shows frame 0 again instead of the frame where stop left it.
                    ad.selectDrawable(0);
                }
            }
        }
        // The next message plays only when playback ended on its own (stopped is false) and the
        // callback was built with autoPlay false.
        if (!this.stopped && !this.holder.autoPlay) {
            this.holder.owner.playVoiceMessage(this.target);
        }
    }
}
