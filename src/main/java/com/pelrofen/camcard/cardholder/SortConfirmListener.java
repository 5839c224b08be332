package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;

import com.pelrofen.camcard.ViewIds;

/**
 * The sort dialog's OK: the chosen sort (or the one shown when no row was tapped) and order (1
 * descending, 0 ascending) are kept in the settings that onCreate reads, and the list is sorted
 * again from its top.
 */
class SortConfirmListener implements DialogInterface.OnClickListener {
    private final CardHolderList list;
    private final View sortView;

    SortConfirmListener(CardHolderList list, View sortView) {
        this.list = list;
        this.sortView = sortView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (sortView.getTag() instanceof Integer) {
            list.sortType = (Integer) sortView.getTag();
        }
        list.sortOrder = ((RadioButton) sortView.findViewById(ViewIds.sort_descending)).isChecked() ? 1 : 0;
        PreferenceManager.getDefaultSharedPreferences(list).edit()
                .putInt("setting_sort_type", list.sortType)
                .putInt("setting_sort_sequence", list.sortOrder)
                .commit();
        CardHolderList.lastSelectedPosition = 0;
        list.refreshCardList();
    }
}
