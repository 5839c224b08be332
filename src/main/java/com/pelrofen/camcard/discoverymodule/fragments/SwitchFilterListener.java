/*
 * Keeps one switch row's field in the fragment's selectedFilters: on stores the value "1" with the
 * row's mode, and off removes the field. It also fires when setChecked changes the state during
 * building or restoring, so those paths update the selection too.
 */
package com.pelrofen.camcard.discoverymodule.fragments;

import android.widget.CompoundButton;

import com.pelrofen.tianshu.enterpriseinfo.AdvanceSearchFilter;

class SwitchFilterListener implements CompoundButton.OnCheckedChangeListener {
    final AdvanceSearchFilter.Data.FilterData.FilterItem item;
    final int mode;
    final AdvanceSearchFilterFragment fragment;

    SwitchFilterListener(AdvanceSearchFilterFragment fragment, AdvanceSearchFilter.Data.FilterData.FilterItem item, int mode) {
        this.fragment = fragment;
        this.item = item;
        this.mode = mode;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            fragment.selectedFilters.put(item.field,
                    fragment.buildFilterJson(item.field, "1", mode));
        } else {
            fragment.selectedFilters.remove(item.field);
        }
    }
}
