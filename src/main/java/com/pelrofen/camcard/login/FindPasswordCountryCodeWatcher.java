package com.pelrofen.camcard.login;

import com.pelrofen.camcard.entity.CountryCode;
import com.pelrofen.tsapp.RegisterAccountActivity;

/** A country code chosen on the find-password screen is shown as "+code" and used for the number. */
class FindPasswordCountryCodeWatcher implements RegisterAccountActivity.CountryCodeListener {
    private final FindPasswordFragment fragment;

    FindPasswordCountryCodeWatcher(FindPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCountryCodeSelected(CountryCode countryCode) {
        fragment.loginIso = countryCode.getCode();
        fragment.countryCodeView.setText("+" + countryCode.getCode());
    }
}
