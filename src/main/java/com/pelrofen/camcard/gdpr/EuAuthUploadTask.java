/*
 * Background job that reports consent "1" for the chosen country's ISO code; this also sets the
 * shown flag when the report succeeds.
 */
package com.pelrofen.camcard.gdpr;

import com.pelrofen.camcard.entity.CountryCode;

class EuAuthUploadTask implements Runnable {
   final GDPRConfirmFragmentDialog dialog;
   final CountryCode countryCode;

   EuAuthUploadTask(GDPRConfirmFragmentDialog dialog, CountryCode countryCode) {
      this.dialog = dialog;
      this.countryCode = countryCode;
   }

   @Override
   public void run() {
      EuCountryHelper.getInstance().reportConsent(this.dialog.getContext(), countryCode.getCcIso(), "1");
   }
}
