/*
 * Marks the first-launch introduction as seen by storing setting_first_lauching true when its
 * dialog button is pressed.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;

/** The first-launch introduction is confirmed and not shown again. */
final class FirstLaunchListener implements DialogInterface.OnClickListener {
    private final BcrMainActivity activity;

    FirstLaunchListener(BcrMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // commit writes synchronously, before onClick returns.
        activity.prefs.edit().putBoolean("setting_first_lauching", true).commit();
    }
}
