package com.pelrofen.camcard.login;

import android.view.View;

/** The area code box of the find-password screen opens the country chooser. */
class CountryCodeClickListener implements View.OnClickListener {
    private final FindPasswordFragment fragment;

    CountryCodeClickListener(FindPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onClick(fragment.countryCodeView);
    }
}
