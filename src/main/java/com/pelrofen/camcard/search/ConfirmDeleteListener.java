/*
 * Positive-button listener for the confirmation dialog built in showDeleteBackupDialog; it is
 * given the search activity.
 */
package com.pelrofen.camcard.search;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    ConfirmDeleteListener(AllSearchContentActivity allSearchContentActivity) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
