/*
 * Background job started when the user agrees on the consent page; it reports consent "1" for the
 * callback's ISO code, using the activity as context.
 */
package com.pelrofen.camcard.gdpr;

import android.app.Activity;

class ReportAgreeTask implements Runnable {
   final Activity activity;
   final EuAuthWebCallback callback;

   ReportAgreeTask(EuAuthWebCallback callback, Activity activity) {
      this.callback = callback;
      this.activity = activity;
   }

   @Override
   public void run() {
      EuCountryHelper.getInstance().reportConsent(this.activity, this.callback.countryIso, "1");
   }
}
