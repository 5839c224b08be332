/*
 * Keeps an address entry's expanded flag as the inverse of the expander checkbox, so a checked box
 * means the entry is folded.
 */
package com.pelrofen.camcard.entity;

import android.widget.CompoundButton;

/**
 * Handles folding or unfolding an address entry
 */
class ExpanderToggleListener implements CompoundButton.OnCheckedChangeListener {

    final AddressEntity owner;

    ExpanderToggleListener(AddressEntity entry) {
        owner = entry;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.expanded = !isChecked;
    }
}
