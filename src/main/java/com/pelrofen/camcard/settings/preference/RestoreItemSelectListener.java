/*
 * Records which backup the user picked in the chooser by storing the clicked index in
 * selectedIndex, and logs it. RestoreFileConfirmListener and DeleteFileConfirmListener read that
 * index later.
 */
package com.pelrofen.camcard.settings.preference;

import android.content.DialogInterface;

import app.util.AppUtils;

class RestoreItemSelectListener implements DialogInterface.OnClickListener {
    final RestoreDialogPreference preference;

    RestoreItemSelectListener(RestoreDialogPreference restoreDialogPreference) {
        this.preference = restoreDialogPreference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        preference.selectedIndex = which;
        RestoreDialogPreference.logger.info(AppUtils.newBuilderOf("onItemClick mPos=").append(preference.selectedIndex).toString());
    }
}
