/*
 * Recomputes one multi-select block from its check boxes each time any box changes, updating the
 * block's summary text and its entry in the owner's selectedFilters. Child row j of itemsLayout is
 * read against items[j], so rows must be added in the order of the items array, as
 * buildFilterViews does.
 */
package com.pelrofen.camcard.discoverymodule.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.tianshu.enterpriseinfo.AdvanceSearchFilter;

class MultiSelectChangeListener implements AdvanceSearchFilterFragment.MultiSelectCallback {
    final LinearLayout itemsLayout;
    final TextView selectedValueView;
    final AdvanceSearchFilter.Data.FilterData.FilterItem[] items;
    final int mode;
    final AdvanceSearchFilterFragment owner;

    MultiSelectChangeListener(AdvanceSearchFilterFragment owner, LinearLayout items, AdvanceSearchFilter.Data.FilterData.FilterItem[] filterItems, TextView selectedValueView, int mode) {
        this.owner = owner;
        this.itemsLayout = items;
        this.items = filterItems;
        this.selectedValueView = selectedValueView;
        this.mode = mode;
    }

    /**
     * The argument only supplies the key; the value is rebuilt from every box. E.g. items A (value
     * 1), B (2) and C (3) with A and C checked give the text "A/C" and the value "1;3".
     */
    public void updateMultiSelectFilter(AdvanceSearchFilter.Data.FilterData.FilterItem filterItem) {
        StringBuilder valueBuilder = new StringBuilder();
        StringBuilder textBuilder = new StringBuilder();
        int count = itemsLayout.getChildCount();
        for (int j = 0; j < count; j++) {
            final View itemChildView = itemsLayout.getChildAt(j);
            CheckBox check = itemChildView.findViewById(R.id.cb_item);
            if (check.isChecked()) {
                if (textBuilder.length() > 0) {
                    textBuilder.append("/");
                }
                textBuilder.append(items[j].item);

                if (valueBuilder.length() > 0) {
                    valueBuilder.append(";");
                }
                valueBuilder.append(items[j].value);
            }
        }

        if (TextUtils.isEmpty(textBuilder)) {
            selectedValueView.setText("");
        } else {
            selectedValueView.setText(textBuilder);
        }

        // With nothing checked the field is removed rather than stored with an empty value, so it
        // drops out of the confirmed array.
        if (TextUtils.isEmpty(valueBuilder)) {
            owner.selectedFilters.remove(filterItem.field);
        } else {
            owner.selectedFilters.put(filterItem.field,
                    owner.buildFilterJson(filterItem.field, valueBuilder.toString(), mode));
        }
    }
}
