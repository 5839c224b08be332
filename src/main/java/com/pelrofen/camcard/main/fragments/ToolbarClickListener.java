/*
 * Passes toolbar view clicks to PeopleFragment.handleActionItem with a null MenuItem, so only the
 * view id chooses the action.
 */
package com.pelrofen.camcard.main.fragments;

import android.view.MenuItem;
import android.view.View;

class ToolbarClickListener implements View.OnClickListener {
    private final PeopleFragment fragment;

    ToolbarClickListener(PeopleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.handleActionItem((MenuItem) null, v.getId());
    }
}
