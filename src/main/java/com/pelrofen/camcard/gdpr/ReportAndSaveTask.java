package com.pelrofen.camcard.gdpr;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.settings.LogoutTask;
import com.pelrofen.util.executor.AppExecutors;

class ReportAndSaveTask implements Runnable {
   final AlertConfirmListener outer;

   ReportAndSaveTask(AlertConfirmListener outer) {
      this.outer = outer;
   }

   /**
    * Reports refusal "2", which does not set the shown flag. Then logs out (LogoutTask) with the
    * current account's email, or null with no account, on this thread. Only then is the dismiss
    * posted to the main thread.
    */
   @Override
   public void run() {
      EuCountryHelper.getInstance().reportConsent(this.outer.activity, this.outer.callback.countryIso, "2");
      BcrApplication.AccountState currentUser = ((BcrApplication)this.outer.activity.getApplicationContext()).getCurrentAccount();
      String userName = null;
      if (currentUser != null) {
         userName = currentUser.getEmail();
      }

      (new LogoutTask(this.outer.activity, userName)).run();
      AppExecutors.getInstance().getMainExecutor().execute(new DismissDialogTask(this));
   }
}
