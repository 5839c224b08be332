package com.pelrofen.camcard.cardholder;

import android.view.View;
import android.widget.TextView;

import com.pelrofen.camcard.DrawableIds;
import com.pelrofen.camcard.ViewIds;

/**
 * The card list's sidebar rows, tagged {kind, group id}: all cards {0, -1}, ungrouped {1, -2}, a
 * group {2, id}, and the add-group row {-1, -3}, which asks for a new group's name. A tap shows the
 * row's cards; a second tap on the group shown opens its group menu.
 */
class GroupHeaderClickListener implements View.OnClickListener {
    private final CardHolderList list;

    GroupHeaderClickListener(CardHolderList list) {
        this.list = list;
    }

    @Override
    public void onClick(View view) {
        long[] tag = (long[]) view.getTag();
        if (tag == null) {
            return;
        }
        if (tag[1] == -3L) {
            list.showNewGroupDialog();
            return;
        }
        if (view == list.preSelectedView && tag[1] == list.currentGroupId) {
            if (tag[1] > 0L) {
                list.showGroupPopup(view);
            }
            return;
        }
        if (list.preSelectedView != null) {
            list.preSelectedView.setBackgroundResource(0);
        }
        view.setBackgroundResource(DrawableIds.group_item_selected);
        list.preSelectedView = view;
        String name = ((TextView) view.findViewById(ViewIds.group_name)).getText().toString();
        list.currentGroupId = tag[1];
        list.currentGroupName = name;
        list.titleView.setText(name);
        CardHolderList.lastSelectedPosition = 0;
        list.refreshCardList();
    }
}
