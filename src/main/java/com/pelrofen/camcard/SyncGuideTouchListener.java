/*
 * Hides the sync guide view on its first touch and writes false under the guide's first-launch key
 * in the activity's preferences.
 */
package com.pelrofen.camcard;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/** A touch on the sync guide hides it for good. */
final class SyncGuideTouchListener implements View.OnTouchListener {
    private final BcrMainActivity activity;
    private final View guide;

    SyncGuideTouchListener(BcrMainActivity activity, View guide) {
        this.activity = activity;
        this.guide = guide;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        guide.setVisibility(View.GONE);
        // commit stores the flag synchronously, before the touch is consumed.
        activity.prefs.edit().putBoolean("setting_first_lauching_sync_guide", false).commit();
        // Returning true consumes the touch, so views beneath the guide never receive it.
        return true;
    }
}
