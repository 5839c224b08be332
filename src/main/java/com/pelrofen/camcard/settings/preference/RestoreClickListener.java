/*
 * Click handler for the restore preference. It records event 2008 and logs the click, then opens
 * the backup chooser only when Util.hasEnoughStorage reports room.
 */
package com.pelrofen.camcard.settings.preference;

import android.preference.Preference;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.log.LogAgent2;

class RestoreClickListener implements Preference.OnPreferenceClickListener {
    final RestoreDialogPreference preference;

    RestoreClickListener(RestoreDialogPreference restoreDialogPreference) {
        this.preference = restoreDialogPreference;
    }

    @Override
    public boolean onPreferenceClick(Preference clickedPreference) {
        LogAgent2.recordEvent(2008);
        RestoreDialogPreference.logger.info("import");
        // Without enough storage, a toast is shown instead of the chooser. Both paths return true,
        // so the click counts as handled.
        if (Util.hasEnoughStorage()) {
            preference.showRestoreChooser();
            return true;
        }
        AppUtils.showPreferenceToast(preference, R.string.db_full_import, 1);
        return true;
    }
}
