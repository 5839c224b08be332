/*
 * Clears the settings screen's isImporting flag when the import notice is declined; nothing else
 * is imported or undone here.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;

/** The critical notice is declined: nothing is imported. */
final class ConfirmNegativeListener implements DialogInterface.OnClickListener {
    private final BcrSettingActivity activity;

    ConfirmNegativeListener(BcrSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The only effect of declining, since the dialog itself closes as its negative button.
        activity.isImporting = false;
    }
}
