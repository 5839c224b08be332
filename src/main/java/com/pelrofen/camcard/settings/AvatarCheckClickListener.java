/*
 * Click handler that forwards each click to MergerContactDetailActivity.onItemChecked with the
 * captured checkbox and list, isOnlyOne fixed at true, null for the detail lists and text views,
 * and a final flag of true.
 */
package com.pelrofen.camcard.settings;

import android.view.View;
import android.widget.CheckBox;

import java.util.List;

class AvatarCheckClickListener implements View.OnClickListener {
    final MergerContactDetailActivity activity;
    final CheckBox checkBox;
    final List items;

    AvatarCheckClickListener(MergerContactDetailActivity mergerContactDetailActivity, CheckBox checkBox, List list) {
        activity = mergerContactDetailActivity;
        this.checkBox = checkBox;
        items = list;
    }

    @Override
    public void onClick(View view) {
        activity.onItemChecked(view, checkBox, true, items, null, null, null, null, null, true);
    }
}
