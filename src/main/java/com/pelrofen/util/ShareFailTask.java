/*
 * Ends a failed card share on the UI thread: if ShareCardPreparer's progress dialog is showing, it
 * is dismissed and a share-failed toast is shown; otherwise nothing happens. Errors are only
 * logged.
 */
package com.pelrofen.util;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class ShareFailTask implements Runnable {
    final ShareCardPreparer owner;

    ShareFailTask(ShareCardPreparer shareCardPreparer) {
        this.owner = shareCardPreparer;
    }

    @Override
    public void run() {
        if (this.owner.progressDialog != null && this.owner.progressDialog.isShowing()) {
            try {
                this.owner.progressDialog.dismiss();
                Toast.makeText(this.owner.activity, R.string.web_a_msg_share_fail, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
