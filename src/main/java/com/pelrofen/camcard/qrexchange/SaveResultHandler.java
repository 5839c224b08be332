/*
 * Handles save progress messages on the UI thread. Message 100 shows a progress dialog, 101 closes
 * it and finishes the activity, and 102 closes it, hides the bottom layout and shows a failure
 * toast.
 */
package com.pelrofen.camcard.qrexchange;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import ui.progress.ProgressDialog2;

class SaveResultHandler extends Handler{
    final CardPreviewActivity activity;
    SaveResultHandler(CardPreviewActivity activity){
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message){
        switch (message.what) {
            case 100: {// saving started: show progress
                // The dialog is built once and reused, so repeated saves show the same dialog.
                if (activity.progressDialog == null) {
                    activity.progressDialog = new ProgressDialog2(activity);
                    activity.progressDialog.setMessage(activity.getString(R.string.save_patch_result));
                    activity.progressDialog.setCancelable(false);
                }
                activity.progressDialog.show();
            }
            break;
            case 101:
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                activity.finish();
                break;
            case 102:
                if (activity.progressDialog != null) activity.progressDialog.dismiss();
                activity.findViewById(R.id.buttom_layout).setVisibility(View.GONE);
                Toast.makeText(activity, R.string.c_msg_save_failed, Toast.LENGTH_LONG).show();
                break;
            // Message codes other than 100, 101 and 102 are ignored.
            default:
        }
    }
}
