/*
 * Keeps one single-select block's radio icons, summary text and entry in the fragment's
 * selectedFilters in step. It is called by the row and icon click listeners and by
 * buildFilterViews for preselected items.
 */
package com.pelrofen.camcard.discoverymodule.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.tianshu.enterpriseinfo.AdvanceSearchFilter;

class SingleSelectItemListener implements AdvanceSearchFilterFragment.SingleSelectCallback {
    final LinearLayout itemsLayout;
    final TextView selectedValueView;
    final int mode;
    final AdvanceSearchFilterFragment fragment;

    SingleSelectItemListener(AdvanceSearchFilterFragment fragment, LinearLayout items, TextView selectedValueView, int mode) {
        this.fragment = fragment;
        this.itemsLayout = items;
        this.selectedValueView = selectedValueView;
        this.mode = mode;
    }

    /**
     * Checking stores the item's own value under its field, replacing any earlier choice in the
     * block; unchecking removes the field and blanks the summary.
     */
    public void onSingleItemChecked(ImageView view, boolean checked, AdvanceSearchFilter.Data.FilterData.FilterItem filterItem) {
        if (checked) {
            int count = itemsLayout.getChildCount();
            for (int j = 0; j < count; j++) {
                final View itemChildView = itemsLayout.getChildAt(j);
                final ImageView child = itemChildView.findViewById(R.id.iv_checked);
                // Identity check, so only the passed icon keeps its state and every other icon in
                // the block is set off.
                if (child != view) {
                    fragment.setCheckedIconState(child, false);
                }
            }

            selectedValueView.setText(filterItem.item);
            fragment.selectedFilters.put(filterItem.field,
                    fragment.buildFilterJson(filterItem.field, filterItem.value, mode));
        } else {
            selectedValueView.setText("");
            fragment.selectedFilters.remove(filterItem.field);
        }
    }
}
