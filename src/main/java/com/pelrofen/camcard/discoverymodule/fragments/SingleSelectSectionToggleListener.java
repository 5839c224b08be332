/*
 * Collapses or expands a single-select block's item list when its header is tapped, and swaps the
 * arrow to cv_up or cv_down. Only GONE counts as collapsed, so a list that is VISIBLE or INVISIBLE
 * is hidden on the next tap.
 */
package com.pelrofen.camcard.discoverymodule.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrofen.BCRLite.R;

class SingleSelectSectionToggleListener implements View.OnClickListener {
    final ImageView indicatorView;
    final LinearLayout itemsLayout;

    SingleSelectSectionToggleListener(AdvanceSearchFilterFragment fragment, LinearLayout itemsLayout, ImageView indicatorView) {
        this.itemsLayout = itemsLayout;
        this.indicatorView = indicatorView;
    }

    @Override
    public void onClick(View v) {
        if (itemsLayout.getVisibility() == View.GONE) {
            itemsLayout.setVisibility(View.VISIBLE);
            indicatorView.setImageResource(R.drawable.cv_up);
        } else {
            itemsLayout.setVisibility(View.GONE);
            indicatorView.setImageResource(R.drawable.cv_down);
        }
    }
}
