/*
 * Turns a tap in the more-options dialog into an action on the selected cards. The tapped position
 * indexes actionCodes, and the code it finds picks the action, which runs against the dialog's
 * target fragment. Codes 0 and 1 call sendCardsToGroup with true and false, 2 exports the cards, 3
 * starts a RemoveOfGroupTask for groupId, 4 asks for delete confirmation and 5 shares the cards.
 * Every code except 5 logs an event first.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.DialogInterface;

import com.pelrofen.camcard.main.interfaces.BaseCardHolderFragment;
import com.pelrofen.log.LogAgent2;

import java.util.ArrayList;

class MoreOptionClickListener implements DialogInterface.OnClickListener
{
    final MoreOptionDialogFragment dialog;
    /**
     * Runs parallel to the dialog's item list: actionCodes[which] is the action for the item at
     * position which, so both arrays must keep the same order and length.
     */
    final int[] actionCodes;
    final ArrayList cards;
    final long groupId;
    
    MoreOptionClickListener(MoreOptionDialogFragment dialog, int[] actionCodes, ArrayList cards, long groupId)
    {
        this.dialog = dialog;
        this.actionCodes = actionCodes;
        this.cards = cards;
        this.groupId = groupId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        // Example: outside the special groups the codes are {0,1,5,3,4}, so tapping the fourth
        // item (which 3) gives code 3 and removes the cards from the group.
        if (actionCodes[which] == 0)
        {
            LogAgent2.logEvent(5078);
            ((BaseCardHolderFragment)dialog.getTargetFragment()).sendCardsToGroup(cards, true);
            return;
        }
        if (actionCodes[which] == 1)
        {
            LogAgent2.logEvent(5077);
            ((BaseCardHolderFragment)dialog.getTargetFragment()).sendCardsToGroup(cards, false);
            return;
        }
        if (actionCodes[which] == 2)
        {
            LogAgent2.logEvent(5079);
            ((BaseCardHolderFragment)dialog.getTargetFragment()).exportCards(cards, dialog.taskCallback);
            return;
        }
        if (actionCodes[which] == 3)
        {
            dialog.getActivity();
            LogAgent2.logEvent(5502);
            RemoveOfGroupTask removeOfGroupTask = new RemoveOfGroupTask(dialog.getTargetFragment(), cards, groupId);
            // The target fragment is cast to CardOperationCallback here, so it must implement that
            // interface or the cast throws.
            removeOfGroupTask.setCallback((CardOperationCallback)dialog.getTargetFragment());
            removeOfGroupTask.execute(new Void[0]);
            return;
        }
        if (actionCodes[which] == 4)
        {
            LogAgent2.logEvent(101146);
            ((BaseCardHolderFragment)dialog.getTargetFragment()).showDeleteConfirm(cards, dialog.taskCallback);
            return;
        }
        // A code outside 0 to 5 matches no branch and does nothing.
        if (actionCodes[which] == 5) {
            ((BaseCardHolderFragment)dialog.getTargetFragment()).shareCards(dialog.getActivity(), cards, new NoOpCallback(this));
        }
    }
}
