/*
 * Receives a chosen country code, shows it in the register screen with a leading plus sign, and
 * stores the bare code on the activity.
 */
package com.pelrofen.tsapp;

import com.pelrofen.camcard.entity.CountryCode;

class CountryCodeSelectedListener implements RegisterAccountActivity.CountryCodeListener {
    final RegisterAccountActivity activity;
    CountryCodeSelectedListener(RegisterAccountActivity act) {
        activity = act;
    }
    @Override
    public void onCountryCodeSelected(CountryCode person) {
        String code = person.getCode();
        activity.countryCodeView.setText("+" + code);
        activity.countryCode = code;
    }
}
