/*
 * A Runnable that shows the payment activity's shared progress dialog, reaching the activity
 * through the verify runnable's holder. On first use it creates the dialog, not cancelable and
 * with the loading message, the same way OneTimePurchase does. Any exception is swallowed.
 */
package com.pelrofen.advancedaccount;

import android.app.ProgressDialog;

import com.pelrofen.BCRLite.R;

class ShowProgressTask implements Runnable {

    final VipPurchaseVerifyRunnable verifyRunnable;

    ShowProgressTask(VipPurchaseVerifyRunnable verifyRunnable) {
        this.verifyRunnable = verifyRunnable;
    }

    @Override
    public void run() {
        try {
            GooglePayActivity activity = verifyRunnable.holder.outer;
            if (activity.progressDialog == null) {
                activity.progressDialog = new ProgressDialog(activity);
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.setMessage(activity.getString(R.string.loading));
            }

            // The isShowing check avoids showing the dialog twice when a launch already showed it.
            if (!activity.progressDialog.isShowing()) {
                activity.progressDialog.show();
            }
        } catch (Exception ex) {
        }
    }
}
