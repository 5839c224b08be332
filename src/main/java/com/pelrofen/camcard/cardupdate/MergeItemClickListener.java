/*
 * Click handler for one row of the personal-card merge list. Types 1 and 9 are treated as group
 * headers and routed to selectGroupItem, and every other type toggles the row's own checkbox and
 * texts through toggleItem.
 */
package com.pelrofen.camcard.cardupdate;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

class MergeItemClickListener implements android.view.View.OnClickListener {
    final PersonalCardMergeActivity activity;
    final PersonalCardMergeActivity.MergeItem itemData;
    final CheckBox checkBox;
    final TextView titleView;
    final TextView detailView;

    MergeItemClickListener(PersonalCardMergeActivity activity, PersonalCardMergeActivity.MergeItem itemData, CheckBox checkBox, TextView titleView, TextView detailView) {
        this.activity = activity;
        this.itemData = itemData;
        this.checkBox = checkBox;
        this.titleView = titleView;
        this.detailView = detailView;
    }

    @Override
    public void onClick(View v) {
        // For example, type 9 calls selectGroupItem(v, false), type 1 passes true, and type 4 goes
        // to toggleItem.
        if (itemData.type != 1 && itemData.type != 9) {
            activity.toggleItem(checkBox, titleView, detailView, itemData);
        } else {
            activity.selectGroupItem(v, itemData.type == 1);
        }
    }
}
