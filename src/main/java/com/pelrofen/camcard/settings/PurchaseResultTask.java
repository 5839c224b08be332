/*
 * Shows the outcome of a PaymentVerifyTask on the UI thread, after first dismissing the progress
 * dialog and ignoring any exception that causes. On success it removes the saved inapp_* keys and,
 * when mPendingPosition points at an adapter item, shows that item's value in a toast. On failure
 * it stores the receipt, signature and sku under those keys and shows a dialog whose buttons open
 * the log report screen or retry the verification.
 */
package com.pelrofen.camcard.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.log.Logger;

import androidx.appcompat.app.AlertDialog;

class PurchaseResultTask implements Runnable {
    @Override
    public void run() {
        try {
            task.delegate.dismissProgressDialog();
        } catch (Exception e) {
        }
        Logger.info("CloudSettingDelegate", "result=" + success);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(task.delegate.getActivity());
        if (success) {
            preferences.edit().remove("inapp_signature").remove("inapp_signed_data").remove("inapp_product_id").commit();
            // A mPendingPosition of -1, or one at or past the adapter count, gives no toast; for
            // example, position 3 with 3 items shows nothing.
            if (task.delegate.mPendingPosition != -1 && task.delegate.mPendingPosition < task.delegate.mAdapter.getCount()) {
                CloudSettingDelegate.ProductItem item = task.delegate.mAdapter.getItem(task.delegate.mPendingPosition);
                Toast.makeText(task.delegate.activity.getApplicationContext(), task.delegate.getString(R.string.c_text_purchase_success, new Object[]{Integer.valueOf(item.value)}), Toast.LENGTH_LONG).show();
                return;
            }
            return;
        }
        // commit writes synchronously, so the keys are saved before the dialog appears.
        preferences.edit().putString("inapp_signed_data", task.receipt).putString("inapp_signature", task.sign).putString("inapp_product_id", task.sku).commit();
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(task.delegate.getActivity());
        localBuilder.setMessage(task.delegate.getString(R.string.cc_7_13_5_a_msg_upgrade_vip_fail, new Object[0]));
        // Because the dialog is not cancelable, it closes only through its two buttons.
        localBuilder.setCancelable(false);
        localBuilder.setNeutralButton(task.delegate.getString(R.string.cc656_contact_us, new Object[0]), new ReportLogDialogListener(this));
        localBuilder.setPositiveButton(task.delegate.getString(R.string.cc_7_13_5_a_btn_repeat_try, new Object[0]), new RetryPurchaseDialogListener(this));
        try {
            localBuilder.create().show();
        } catch (Exception localException2) {
            Logger.info("CloudSettingDelegate", "show update vip fail", localException2);
        }
    }

    final PaymentVerifyTask task;
    final boolean success;

    PurchaseResultTask(PaymentVerifyTask task, boolean result) {
        this.task = task;
        this.success = result;
    }
}
