/*
 * Maps the clicked option's view id to a name order value, marks that order as selected in
 * NameOrderActivity, and then saves it.
 */
package com.pelrofen.camcard.settings;

import android.view.View;

import com.pelrofen.BCRLite.R;

class NameOrderOptionListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // Any id other than the three options keeps the default of 1, which is the same value
        // last_first_option gives.
        int order = 1;
        switch (v.getId()) {
            case R.id.first_last_option:
                order = 2;
                break;
            case R.id.last_first_option:
                order = 1;
                break;
            case R.id.default_option:
                order = 0;
                break;
        }
        NameOrderActivity.selectOrder(activity, order);
        activity.saveOrder(order);
    }

    final NameOrderActivity activity;

    NameOrderOptionListener(NameOrderActivity activity) {
        this.activity = activity;
    }
}
