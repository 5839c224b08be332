/*
 * Takes the country code picked in the dialog and writes it back to the share panel in two places:
 * the visible label gets a "+" in front, and countryCode stores the bare value.
 */
package com.pelrofen.share;

import com.pelrofen.camcard.entity.CountryCode;
import com.pelrofen.tsapp.RegisterAccountActivity;

final class CountryCodeCallback implements RegisterAccountActivity.CountryCodeListener {
    final CountryCodeClickListener listener;

    CountryCodeCallback(CountryCodeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCountryCodeSelected(CountryCode code) {
        String countryCodeValue = code.getCode();
        CountryCodeClickListener listener = this.listener;
        listener.sharePanel.mobileIsoText.setText("+" + countryCodeValue);
        // The bare value is what the next CountryCodeClickListener passes to the dialog, so the
        // picker reopens on the last choice.
        listener.sharePanel.countryCode = countryCodeValue;
    }
}
