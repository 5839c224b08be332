/*
 * Lets a tap on a switch row's title area flip its switch; the toggle fires SwitchFilterListener
 * just like a direct switch change.
 */
package com.pelrofen.camcard.discoverymodule.fragments;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

class SwitchClickListener implements View.OnClickListener {
    final SwitchCompat switchView;

    SwitchClickListener(AdvanceSearchFilterFragment fragment, SwitchCompat switchView) {
        this.switchView = switchView;
    }

    @Override
    public void onClick(View v) {
        switchView.toggle();
    }
}
