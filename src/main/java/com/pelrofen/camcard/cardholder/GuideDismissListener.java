/*
 * Closing the group guide popup clears the card list's first-launch flag and stores false under
 * the guide's preference key, so later launches skip it.
 */
package com.pelrofen.camcard.cardholder;

import android.content.SharedPreferences;
import android.widget.PopupWindow;

/** The card list's group guide: once closed, it is not shown again. */
class GuideDismissListener implements PopupWindow.OnDismissListener {
    private final CardHolderList list;
    private final SharedPreferences preferences;

    GuideDismissListener(CardHolderList list, SharedPreferences preferences) {
        this.list = list;
        this.preferences = preferences;
    }

    @Override
    public void onDismiss() {
        // PostInitTask shows the guide only while this flag is true.
        list.firstGuideShown = false;
        preferences.edit().putBoolean("setting_first_lauching_group_guide", false).commit();
    }
}
