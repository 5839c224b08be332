/*
 * Starts nextAnimation on the new-function guide's nextButton, reached through the pager adapter's
 * activity. This is the same step GuideAnimationListener takes when an animation ends, and nothing
 * happens while nextAnimation is null.
 */
package com.pelrofen.camcard;

class StartAnimationRunnable implements Runnable {
    final NewFunctionGuideActivity.GuidePagerAdapter adapter;

    StartAnimationRunnable(NewFunctionGuideActivity.GuidePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        if (adapter.activity.nextAnimation != null) {
            adapter.activity.nextButton.startAnimation(adapter.activity.nextAnimation);
        }
    }
}
