/*
 * Receives the country code picked from the list and writes it into the bind activity. The view
 * shows it with a leading plus, and the bare code is kept in the activity's countryCode field.
 */
package com.pelrofen.camcard.mycard;

import com.pelrofen.camcard.entity.CountryCode;
import com.pelrofen.tsapp.RegisterAccountActivity;

class BindCountryCodeListener implements RegisterAccountActivity.CountryCodeListener {

    final BindNewAccountActivity activity;

    BindCountryCodeListener(BindNewAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCountryCodeSelected(CountryCode code) {
        String codeNum = code.getCode();
        code.getCountry();
        activity.countryCodeView.setText("+" + codeNum);
        activity.countryCode = codeNum;
    }
}
