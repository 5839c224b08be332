/*
 * Runnable, posted to the delegate's handler by PurchaseVerifyTask, that shows the purchased
 * item's value in a toast when mPendingPosition is not -1 and is below the adapter count;
 * otherwise it does nothing.
 */
package com.pelrofen.camcard.settings;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class PurchaseSuccessToast implements Runnable {
    @Override
    public void run() {
        if (task.delegate.mPendingPosition != -1 && task.delegate.mPendingPosition < task.delegate.mAdapter.getCount()) {
            CloudSettingDelegate.ProductItem item = task.delegate.mAdapter.getItem(task.delegate.mPendingPosition);
            Toast.makeText(task.delegate.activity.getApplicationContext(), task.delegate.getString(R.string.c_text_purchase_success, new Object[]{Integer.valueOf(item.value)}), Toast.LENGTH_LONG).show();
        }
    }

    final PurchaseVerifyTask task;

    PurchaseSuccessToast(PurchaseVerifyTask task) {
        this.task = task;
    }
}
