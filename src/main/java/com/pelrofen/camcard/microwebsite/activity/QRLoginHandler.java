/*
 * Shows and hides QRLoginActivity's shared progress dialog by message code. Code 1 creates the
 * dialog on first use and shows it, so repeated confirm taps reuse one dialog. Code 2 dismisses it
 * only if one was ever created, and other codes are ignored.
 */
package com.pelrofen.camcard.microwebsite.activity;

import android.os.Handler;
import android.os.Message;

import ui.progress.ProgressDialog2;

class QRLoginHandler extends Handler {
    final QRLoginActivity activity;

    QRLoginHandler(QRLoginActivity qrLoginActivity) {
        activity = qrLoginActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                if (activity.progressDialog == null) {
                    activity.progressDialog = new ProgressDialog2(activity);
                }
                activity.progressDialog.show();
                break;
            }
            case 2: {
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                break;
            }
        }
    }
}
