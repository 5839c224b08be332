/*
 * Starts every AnimationDrawable among the compound drawables of the adapter's playing voice view,
 * so the voice indicator animates. The view is read when run() executes, not when the runnable is
 * built.
 */
package com.pelrofen.camcard.chat;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

class AnimationStarter implements Runnable {

    final ChatListAdapter owner;

    AnimationStarter(ChatListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        //启动语音播放动画
        Drawable[] ds = owner.playingVoiceView.getCompoundDrawables();
        if (ds != null) {
            for (Drawable drawable : ds) {
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }
            }
        }
    }

}
