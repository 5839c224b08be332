/*
 * Forwards a checkbox change on one comparison item to the group field of
 * CardUpdateCompareFragment2 that matches the item's type code. It calls that group's
 * setAllChecked with the item's selected value and the new checked flag.
 */
package com.pelrofen.camcard.cardupdate;

import android.util.Log;

import app.util.AppUtils;

class CardUpdateCompareItemListener implements ItemChangeListener {
    final CardUpdateCompareFragment2 fragment;

    CardUpdateCompareItemListener(CardUpdateCompareFragment2 cardUpdateCompareFragment2) {
        this.fragment = cardUpdateCompareFragment2;
    }

    public void onItemChecked(UpdateItem updateItem, boolean checked) {
        // The log line records the type, the new checked flag and the item's selected value before
        // any branch runs.
        Log.i("CardUpdateCompareFragment2", AppUtils.newBuilderOf("item=").append(updateItem.type).append("  ").append(checked).append("  ").append(updateItem.selected).toString());
        int type = updateItem.type;
        // Type codes with no branch here (anything other than 15, 12, 13, 9 or 99) are logged but
        // change nothing.
        if (type == 15) {
            this.fragment.avatarItem.setAllChecked(updateItem.selected, checked);
        } else if (type == 12) {
            this.fragment.frontItem.setAllChecked(updateItem.selected, checked);
        } else if (type == 13) {
            this.fragment.backItem.setAllChecked(updateItem.selected, checked);
        } else if (type == 9) {
            this.fragment.nickItem.setAllChecked(updateItem.selected, checked);
        } else if (type == 99) {
            this.fragment.specialEventItem.setAllChecked(updateItem.selected, checked);
        }
    }
}
