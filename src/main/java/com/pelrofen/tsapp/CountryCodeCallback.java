/*
 * Takes the chosen country code, shows it with a leading plus in the country code view and stores
 * the bare code on the activity. For code 86 the view reads +86 and the field holds 86.
 */
package com.pelrofen.tsapp;

import com.pelrofen.camcard.entity.CountryCode;

class CountryCodeCallback implements RegisterAccountActivity.CountryCodeListener {
    final VerifyCodeLoginActivity activity;

    CountryCodeCallback(VerifyCodeLoginActivity verifyCodeLoginActivity) {
        this.activity = verifyCodeLoginActivity;
    }

    @Override
    public void onCountryCodeSelected(CountryCode countryCode) {
        String code = countryCode.getCode();
        this.activity.mCountryCode.setText("+" + code);
        this.activity.mContryCode = code;
    }
}
