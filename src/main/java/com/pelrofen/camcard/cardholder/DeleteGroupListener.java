package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;

import com.pelrofen.camcard.provider.ProviderSyncHelper;

/**
 * The card list's delete-group answer: the group is marked deleted (sync state 2, its cards stay);
 * when it was the group shown, the list goes back to all cards.
 */
class DeleteGroupListener implements DialogInterface.OnClickListener {
    private final CardHolderList list;
    private final long groupId;

    DeleteGroupListener(CardHolderList list, long groupId) {
        this.list = list;
        this.groupId = groupId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ProviderSyncHelper.updateGroupSyncState(list.getApplicationContext(), groupId, 2, true);
        if (list.currentGroupId == groupId) {
            list.currentGroupId = -1L;
            list.refreshCardList();
        }
    }
}
