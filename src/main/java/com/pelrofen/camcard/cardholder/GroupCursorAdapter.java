package com.pelrofen.camcard.cardholder;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import com.pelrofen.camcard.DrawableIds;

/**
 * The card list's sidebar rows, one a group (cursor columns _id, group_name), queried again when
 * the groups change: each row is tagged {2, group id} for the group click listener, and the group
 * shown is marked selected.
 */
class GroupCursorAdapter extends SimpleCursorAdapter {
    private final CardHolderList list;
    private final View allCardsItem;

    GroupCursorAdapter(CardHolderList list, Context context, int layout, Cursor c, String[] from, int[] to,
                       View allCardsItem) {
        super(context, layout, c, from, to, FLAG_AUTO_REQUERY);
        this.list = list;
        this.allCardsItem = allCardsItem;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        long groupId = cursor.getLong(0);
        view.setTag(new long[]{2L, groupId});
        view.setOnClickListener(list.groupClickListener);
        if (groupId == list.currentGroupId) {
            view.setBackgroundResource(DrawableIds.group_item_selected);
            list.preSelectedView = view;
        } else {
            view.setBackgroundResource(0);
            if (list.preSelectedView == view) {
                // A recycled row no longer shows the selected group: the all-cards row stands in
                // until the group's row is bound again.
                list.preSelectedView = allCardsItem;
            }
        }
    }
}
