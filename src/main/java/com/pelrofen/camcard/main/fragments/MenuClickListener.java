/*
 * Handles a tap in the card menu dialog by finding the action code at the tapped position and
 * handing the cards to the dialog's target fragment. Email, SMS, export, delete confirmation and
 * sharing all go through that fragment, while removal from the group runs a background task.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.DialogInterface;

import com.pelrofen.camcard.main.interfaces.BaseCardHolderFragment;
import com.pelrofen.log.LogAgent2;

import java.util.ArrayList;

/**
 * Maps a menu row to a card action. actionCodes runs parallel to the dialog labels, so position
 * indexes both. The target fragment must be a BaseCardHolderFragment, and for code 3 also
 * RemoveGroupListener.
 */
class MenuClickListener implements DialogInterface.OnClickListener {
    final CardMenuDialogFragment host;
    final int[] actionCodes;
    final ArrayList cards;
    /**
     * The group the cards are shown in; only the remove action uses it.
     */
    final long groupId;

    MenuClickListener(CardMenuDialogFragment dialogFragment, int[] with, ArrayList withList, long withSize) {
        this.host = dialogFragment;
        this.actionCodes = with;
        this.cards = withList;
        this.groupId = withSize;
    }

    @Override
    public void onClick(DialogInterface dialog, int position) {
        // Codes 0 and 1 both call sendCardsToGroup, with true for the email row and false for the
        // SMS row; a code outside 0 to 5 does nothing.
        if (actionCodes[position] == 0) {
            LogAgent2.trace(5078);
            ((BaseCardHolderFragment) host.getTargetFragment()).sendCardsToGroup(cards, true);
        } else if (actionCodes[position] == 1) {
            LogAgent2.trace(5077);
            ((BaseCardHolderFragment) host.getTargetFragment()).sendCardsToGroup(cards, false);
        } else if (actionCodes[position] == 2) {
            LogAgent2.trace(5079);
            ((BaseCardHolderFragment) host.getTargetFragment()).exportCards(cards, host.listener);
        } else if (actionCodes[position] == 3) {
            host.getActivity();
            LogAgent2.trace(5502);
            // The task gets the target fragment, the cards and the group id, and reports its
            // progress back to that same fragment.
            RemoveFromGroupTask task = new RemoveFromGroupTask(host.getTargetFragment(), cards, groupId);
            task.setProgressListener((RemoveGroupListener) host.getTargetFragment());
            task.execute(new Void[0]);
        } else if (actionCodes[position] == 4) {
            LogAgent2.trace(101146);
            ((BaseCardHolderFragment) host.getTargetFragment()).showDeleteConfirm(cards, host.listener);
        } else if (actionCodes[position] == 5) {
            ((BaseCardHolderFragment) host.getTargetFragment()).shareCards(host.getActivity(), cards, new NoOpCallback(this));
        }
    }
}
