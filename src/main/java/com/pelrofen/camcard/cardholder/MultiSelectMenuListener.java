package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;

import com.pelrofen.camcard.StringIds;

import java.util.ArrayList;

/**
 * The delete menu of the card list's selection: "remove from group" takes the selected cards shown
 * in the group out of it; "delete" asks before deleting all selected cards.
 */
class MultiSelectMenuListener implements DialogInterface.OnClickListener {
    private final CardHolderList list;
    private final String[] items;
    private final ArrayList cardIds;
    private final ArrayList visibleCardIds;

    MultiSelectMenuListener(CardHolderList list, String[] items, ArrayList cardIds, ArrayList visibleCardIds) {
        this.list = list;
        this.items = items;
        this.cardIds = cardIds;
        this.visibleCardIds = visibleCardIds;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (items[which].equals(list.getString(StringIds.remove_from_group))) {
            new RemoveFromGroupTask(list, list.currentGroupId, visibleCardIds).execute();
        } else {
            list.confirmDelete(cardIds);
        }
    }
}
