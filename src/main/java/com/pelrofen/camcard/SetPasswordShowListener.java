/*
 * Forwards each check change to a new BackupPasswordShowListener built with the activity's
 * password field and this dialog's confirmation field. Both fields then follow the box the same
 * way.
 */
package com.pelrofen.camcard;

import android.widget.CompoundButton;
import android.widget.EditText;

/** The set-password dialog's box shows or masks both the password and its confirmation. */
final class SetPasswordShowListener implements CompoundButton.OnCheckedChangeListener {
    private final BcrSettingActivity activity;
    private final EditText confirm;

    SetPasswordShowListener(BcrSettingActivity activity, EditText confirm) {
        this.activity = activity;
        this.confirm = confirm;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        new BackupPasswordShowListener(activity, activity.cardHolderPasswordEdit, confirm).onCheckedChanged(button, checked);
    }
}
