/*
 * Opens the country code picker with the activity's current code selected. The picker's result
 * goes back through a CountryCodeCallback that holds this listener, and so reaches the same
 * activity.
 */
package com.pelrofen.share;

import android.view.View;

import com.pelrofen.camcard.Util;
import com.pelrofen.tsapp.RegisterAccountActivity;

final class CountryCodeClickListener implements View.OnClickListener {
    final SharePanelActivity sharePanel;

    CountryCodeClickListener(SharePanelActivity activity) {
        this.sharePanel = activity;
    }

    @Override
    public void onClick(View view) {
        SharePanelActivity activity = this.sharePanel;
        RegisterAccountActivity.CountryCodeDialogFragment fragment = RegisterAccountActivity.CountryCodeDialogFragment.newInstance(activity.countryCode);
        // The callback keeps a reference to this listener and reaches the activity's fields
        // through it.
        fragment.setListener(new CountryCodeCallback(this));
        // If the activity is already finished, the fragment is built but never shown.
        if (!Util.isActivityFinished(activity)) {
            fragment.show(activity.getSupportFragmentManager(), "ShareBottomDialog_countryCode");
        }
    }
}
