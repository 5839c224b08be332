/*
 * On a preference click, shows a WrittenOffDialog built with the activity in both arguments.
 */
package com.pelrofen.camcard.settings;

import android.preference.Preference;

import com.pelrofen.camcard.Util;
import com.pelrofen.view.WrittenOffDialog;

class ShowDialogPreferenceListener implements Preference.OnPreferenceClickListener {
    final AccountBoxActivity activity;

    ShowDialogPreferenceListener(AccountBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The dialog is shown only while the activity is neither finishing nor judged finished by
        // Util. Otherwise the click is consumed silently.
        if (!activity.isFinishing() && !Util.isActivityFinished(activity)) {
            WrittenOffDialog dialog = new WrittenOffDialog(activity, activity);
            dialog.show();
        }
        return true;
    }
}
