/*
 * Click handler that opens the card type menu for the view given at construction, not for the
 * clicked view v.
 */
package com.pelrofen.camcard.settings;

import android.view.View;

class MergerDetailClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        activity.showCardTypeMenu(view);
    }

    final MergerContactDetailActivity activity;
    final View view;

    MergerDetailClickListener(MergerContactDetailActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }
}
