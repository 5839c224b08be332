/*
 * Handles both buttons of the refusal alert that EuAuthWebCallback shows. The positive button
 * starts ReportAndSaveTask on the background executor, which reports the refusal, logs out and
 * then dismisses the consent dialog.
 */
package com.pelrofen.camcard.gdpr;

import android.app.Activity;
import android.content.DialogInterface;

import com.pelrofen.util.executor.AppExecutors;

class AlertConfirmListener implements DialogInterface.OnClickListener {
   final EuAuthWebCallback callback;
   final Activity activity;

   AlertConfirmListener(EuAuthWebCallback callback, Activity activity) {
      this.callback = callback;
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // The negative button only closes the alert and leaves the consent page open.
      if (which == DialogInterface.BUTTON_POSITIVE) {
         AppExecutors.getInstance().getBackgroundExecutor().execute(new ReportAndSaveTask(this));
      }

   }
}
