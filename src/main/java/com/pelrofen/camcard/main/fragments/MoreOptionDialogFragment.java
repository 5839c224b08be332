/*
 * Builds the more-options list dialog for a set of cards from the fragment's arguments, where
 * "gid" holds the group id and "cards" the serialized card list. For the group ids -1, -4, -2, -5
 * and -6 the list leaves out the remove-from-group item, and any other id gets it. Each item list
 * is paired with a matching array of action codes and handed to MoreOptionClickListener, which
 * runs the chosen action against the target fragment.
 */
package com.pelrofen.camcard.main.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelrofen.BCRLite.R;

import java.util.ArrayList;

public class MoreOptionDialogFragment extends DialogFragment
{
    /**
     * Passed on by MoreOptionClickListener for the export and delete actions; it stays null unless
     * setTaskCallback is called before the user taps.
     */
    RemoveGroupListener taskCallback;
    
    @Override
    public Dialog onCreateDialog(Bundle bundle)
    {
        Bundle args = this.getArguments();
        // Bundle.getLong returns 0 when "gid" is absent, and 0 takes the branch that includes the
        // remove item.
        long groupId = args.getLong("gid");
        ArrayList cards = (ArrayList)args.getSerializable("cards");
        // These groups offer no "remove from group" item
        if (groupId == -1L || groupId == -4L || groupId == -2L || groupId == -5L || groupId == -6L)
        {
            String emailItem = this.getString(R.string.c_card_holder_menu_email);
            String smsItem = this.getString(R.string.c_card_holder_menu_sms);
            String shareItem = this.getString(R.string.card_share);
            String deleteItem = this.getString(R.string.delete_cards);
                        
            String[] items = new String[]{ emailItem, smsItem, shareItem, deleteItem };
            // The codes follow the item order: email 0, SMS 1, share 5, delete 4. Code 3 is
            // absent, so removal cannot be chosen for these groups.
            int[] actionCodes = new int[]{0, 1, 5, 4};
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setTitle(R.string.c_card_holder_menu_more);
            builder.setItems(items, new MoreOptionClickListener(this, actionCodes, cards, groupId));
            return builder.create();
        }
        else
        {
            String emailItem = this.getString(R.string.c_card_holder_menu_email);
            String smsItem = this.getString(R.string.c_card_holder_menu_sms);
            String shareItem = this.getString(R.string.card_share);
            String removeItem = this.getString(R.string.remove_groups);
            String deleteItem = this.getString(R.string.delete_cards);
            
            String[] items = new String[] { emailItem, smsItem, shareItem, removeItem, deleteItem };
            // Same as the list above, with remove (code 3) added at position 3, just before
            // delete.
            int[] actionCodes = new int[]{0, 1, 5, 3, 4};
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setTitle(R.string.c_card_holder_menu_more);
            builder.setItems(items, new MoreOptionClickListener(this, actionCodes, cards, groupId));
            return builder.create();
        }
    }

    public void setTaskCallback(RemoveGroupListener callback)
    {
        this.taskCallback = callback;
    }
}
