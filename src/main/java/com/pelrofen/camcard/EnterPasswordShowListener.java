/*
 * Passes the show-password box's change to a BackupPasswordShowListener for activity.passwordEdit,
 * so this dialog masks or reveals text as the backup dialog does.
 */
package com.pelrofen.camcard;

import android.widget.CompoundButton;

/** The enter-password dialog's box shows or masks the typed password. */
final class EnterPasswordShowListener implements CompoundButton.OnCheckedChangeListener {
    private final BcrSettingActivity activity;

    EnterPasswordShowListener(BcrSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Built on each change, it acts on whichever field the activity holds then.
        new BackupPasswordShowListener(activity, activity.passwordEdit).onCheckedChanged(button, checked);
    }
}
