/*
 * View click handler that only shows a long toast from cc_base_1_6_cannot_delete on the given
 * AccountBindInfoAcitivty; it changes no state.
 */
package com.pelrofen.camcard.settings;

import android.view.View;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class CannotDeleteClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        Toast.makeText(activity, R.string.cc_base_1_6_cannot_delete, Toast.LENGTH_LONG).show();
    }

    final AccountBindInfoAcitivty activity;

    CannotDeleteClickListener(AccountBindInfoAcitivty activity) {
        this.activity = activity;
    }
}
