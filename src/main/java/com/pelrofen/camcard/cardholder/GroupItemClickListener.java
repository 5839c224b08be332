package com.pelrofen.camcard.cardholder;

import android.view.View;
import android.widget.AdapterView;

/**
 * BcrGroupSetting's row taps (the list has checked or unchecked the row already): once the list's
 * flag is on (enableFlag), a tap marks the selection changed, so saving runs and Back asks first.
 */
class GroupItemClickListener implements AdapterView.OnItemClickListener {
    private final BcrGroupSetting activity;

    GroupItemClickListener(BcrGroupSetting activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MulSelectListView listView = activity.listView;
        if (listView.selectionFlag == 1) {
            listView.checkedAll = true;
        }
    }
}
