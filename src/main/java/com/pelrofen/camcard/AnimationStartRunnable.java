/*
 * Starts the guide's video when run; GuideAnimationListener2 posts it 300 ms into the splash fade,
 * and only when a video view exists.
 */
package com.pelrofen.camcard;

class AnimationStartRunnable implements Runnable{
    final GuideAnimationListener2 owner;

    AnimationStartRunnable(GuideAnimationListener2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.guide.videoView.start();
    }
}
