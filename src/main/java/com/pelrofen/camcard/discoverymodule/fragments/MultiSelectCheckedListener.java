/*
 * Forwards every check change of one multi-select box to its block's MultiSelectChangeListener;
 * isChecked is ignored because the block listener rereads all the boxes. The callback must be that
 * concrete class, since it is cast.
 */
package com.pelrofen.camcard.discoverymodule.fragments;

import android.widget.CompoundButton;

import com.pelrofen.tianshu.enterpriseinfo.AdvanceSearchFilter;

class MultiSelectCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final AdvanceSearchFilter.Data.FilterData.FilterItem item;
    final AdvanceSearchFilterFragment.MultiSelectCallback callback;

    MultiSelectCheckedListener(AdvanceSearchFilterFragment fragment, AdvanceSearchFilterFragment.MultiSelectCallback callback, AdvanceSearchFilter.Data.FilterData.FilterItem item) {
        this.callback = callback;
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        if (callback != null) {
            ((MultiSelectChangeListener) callback).updateMultiSelectFilter(item);
        }
    }
}
