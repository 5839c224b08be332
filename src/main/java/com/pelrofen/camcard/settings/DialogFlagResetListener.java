/*
 * Dialog button listener that sets mIsLoading to false on its callback's delegate; the button
 * index is ignored, so each button it is attached to does the same.
 */
package com.pelrofen.camcard.settings;

import android.content.DialogInterface;

class DialogFlagResetListener implements DialogInterface.OnClickListener {

    final CloudSettingCallback callback;

    DialogFlagResetListener(CloudSettingCallback callback) {
        this.callback = callback;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.callback.delegate.mIsLoading = false;
    }
}
