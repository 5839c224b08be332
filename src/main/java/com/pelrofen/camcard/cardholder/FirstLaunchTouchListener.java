/*
 * Hides the guide view on the first touch and stores false under "setting_first_lauching_holder"
 * in the default shared preferences.
 */
package com.pelrofen.camcard.cardholder;

import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

/** The card list's first-launch guide: a touch hides it for good. */
class FirstLaunchTouchListener implements View.OnTouchListener {
    private final CardHolderList list;
    private final View guideView;

    FirstLaunchTouchListener(CardHolderList list, View guideView) {
        this.list = list;
        this.guideView = guideView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        guideView.setVisibility(View.GONE);
        PreferenceManager.getDefaultSharedPreferences(list).edit()
                .putBoolean("setting_first_lauching_holder", false).commit();
        // Returning true consumes the touch, so v's own touch handling doesn't run.
        return true;
    }
}
