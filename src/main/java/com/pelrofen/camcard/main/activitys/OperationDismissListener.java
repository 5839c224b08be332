/*
 * Clears the splash-dialog-showing flag in the activity's preferences when the operation dialog is
 * dismissed, undoing what OperationImageCallback sets; commit writes the change synchronously.
 */
package com.pelrofen.camcard.main.activitys;

import android.content.DialogInterface;

import com.pelrofen.camcard.BusinessInfoManager;

class OperationDismissListener implements DialogInterface.OnDismissListener {
    
    final MainActivity activity;

    OperationDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.prefs.edit().putBoolean(BusinessInfoManager.SPLASH_DIALOG_SHOWING_KEY, false).commit();
    }

}
