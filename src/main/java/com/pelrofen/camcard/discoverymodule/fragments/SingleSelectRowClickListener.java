/*
 * Handles a tap on a single-select row outside its icon, with the same effect as tapping the icon.
 * The state read from the icon's Boolean tag is flipped on the icon and passed to the block's
 * SingleSelectItemListener, so tapping a checked row unchecks it.
 */
package com.pelrofen.camcard.discoverymodule.fragments;

import android.view.View;
import android.widget.ImageView;

import com.pelrofen.tianshu.enterpriseinfo.AdvanceSearchFilter;

class SingleSelectRowClickListener implements View.OnClickListener {
    final ImageView iconView;
    final AdvanceSearchFilterFragment.SingleSelectCallback callback;
    final AdvanceSearchFilter.Data.FilterData.FilterItem item;
    final AdvanceSearchFilterFragment fragment;

    SingleSelectRowClickListener(AdvanceSearchFilterFragment fragment, ImageView iconView, AdvanceSearchFilterFragment.SingleSelectCallback callback, AdvanceSearchFilter.Data.FilterData.FilterItem item) {
        this.fragment = fragment;
        this.iconView = iconView;
        this.callback = callback;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // State is read from the icon, not the row, since setCheckedIconState only tags icons.
        boolean checked = (boolean) iconView.getTag();
        fragment.setCheckedIconState(iconView, !checked);
        if (callback != null) {
            ((SingleSelectItemListener) callback).onSingleItemChecked(iconView, !checked, item);
        }
    }
}
