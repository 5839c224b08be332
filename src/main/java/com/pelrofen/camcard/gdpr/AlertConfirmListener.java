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
      // -1 is DialogInterface.BUTTON_POSITIVE. The negative button only closes the alert and
      // leaves the consent page open.
      if (which == -1) {
         AppExecutors.getInstance().getBackgroundExecutor().execute(new ReportAndSaveTask(this));
      }

   }
}
