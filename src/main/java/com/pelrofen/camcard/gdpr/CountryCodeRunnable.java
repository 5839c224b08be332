/*
 * Reports agreement ("1") for the fragment's chosen country on a background executor; the
 * fragment's context is read when run executes, not when the task is queued.
 */
package com.pelrofen.camcard.gdpr;

import com.pelrofen.camcard.entity.CountryCode;

class CountryCodeRunnable implements Runnable {
    final GdprConfirmFragment fragment;
    final CountryCode countryCode;

    CountryCodeRunnable(GdprConfirmFragment theFragment, CountryCode theCountryCode) {
        this.fragment = theFragment;
        this.countryCode = theCountryCode;
    }

    @Override
    public void run() {
        GdprManager.getInstance().reportEuAuth(fragment.getContext(), countryCode.getCcIso(), "1");
    }

}
