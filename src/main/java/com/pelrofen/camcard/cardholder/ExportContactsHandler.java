/*
 * Updates the export progress dialog from messages sent to this handler. A message with what 10
 * sets the progress to arg1. A message with what 12 shows the db_full toast and dismisses dialog
 * 1. Any other code is ignored.
 */
package com.pelrofen.camcard.cardholder;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class ExportContactsHandler extends Handler {
    final ExportContactsActivity activity;

    ExportContactsHandler(ExportContactsActivity exportContactsActivity) {
        super();
        activity = exportContactsActivity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            default:
                return;
            case 10:
                // Progress is dropped when the dialog is missing or not showing.
                if ((activity.progressDialog == null) || (!activity.progressDialog.isShowing())) {
                    return;
                }
                activity.progressDialog.setProgress(msg.arg1);
                return;
            case 12:
                Toast.makeText(activity, R.string.db_full, Toast.LENGTH_LONG).show();
                if (activity.progressDialog.isShowing()) {
                    activity.dismissDialog(1);
                    return;
                }
        }
    }
}
