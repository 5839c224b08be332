/*
 * Applies a country picked in the country-code chooser to the GDPR dialog. setCountryCode stores
 * it and fills a missing ISO code from the name, and the name view then shows the new country.
 */
package com.pelrofen.camcard.gdpr;

import com.pelrofen.camcard.entity.CountryCode;
import com.pelrofen.tsapp.RegisterAccountActivity;

class CountryChosenListener implements RegisterAccountActivity.CountryCodeListener {
   final GDPRConfirmFragmentDialog dialog;

   CountryChosenListener(GDPRConfirmFragmentDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onCountryCodeSelected(CountryCode countryCode) {
      dialog.setCountryCode(countryCode);
      this.dialog.countryNameView.setText(countryCode.getCountry());
   }
}
