/*
 * Receives the pick from the country dialog and passes it to the fragment. setCountryCode first
 * fills in a missing ISO code, and then the label shows the new country name.
 */
package com.pelrofen.camcard.gdpr;

import com.pelrofen.camcard.entity.CountryCode;
import com.pelrofen.tsapp.RegisterAccountActivity;

class CountryCodeSelectListener implements RegisterAccountActivity.CountryCodeListener {

    CountryCodeSelectListener(GdprConfirmFragment theFragment) {
        fragment = theFragment;
    }

    final GdprConfirmFragment fragment;

    @Override
    public void onCountryCodeSelected(CountryCode countryCode) {
        this.fragment.setCountryCode(countryCode);
        this.fragment.countryNameView.setText(countryCode.getCountry());
    }

}
