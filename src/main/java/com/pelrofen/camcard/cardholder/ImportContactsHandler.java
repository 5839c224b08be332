/*
 * Drives the progress of ImportPhoneContactsActivity from handler messages. Code 1000 sets
 * progress to arg1 out of selectedCount. Code 1002 dismisses the dialog and finishes with
 * RESULT_OK. Code 1001 shows dialog 100. Code 1003 dismisses the dialog and shows the
 * no_contacts_selected toast.
 */
package com.pelrofen.camcard.cardholder;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class ImportContactsHandler extends Handler {
    final ImportPhoneContactsActivity activity;

    ImportContactsHandler(ImportPhoneContactsActivity importPhoneContactsActivity) {
        super();
        activity = importPhoneContactsActivity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            default:
                return;
            case 1000:
                if (activity.progressDialog != null) {
                    // The maximum is set again on every update, so it follows selectedCount if
                    // that value changes during the import.
                    activity.progressDialog.setMax(activity.selectedCount);
                    activity.progressDialog.setProgress(msg.arg1);
                }
                return;
            case 1002:
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                return;
            case 1001:
                activity.showDialog(100);
                return;
            // Code 1003 falls out of the switch into the code below, while every other case
            // returns first.
            case 1003:
        }
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        Toast.makeText(activity, R.string.no_contacts_selected, Toast.LENGTH_LONG).show();
    }
}
