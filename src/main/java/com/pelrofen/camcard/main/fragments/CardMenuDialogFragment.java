/*
 * Builds a list dialog of actions for a set of cards and pairs each label with an action code that
 * MenuClickListener dispatches on when a row is tapped. The group id read from the arguments
 * decides whether the remove-from-groups entry is offered.
 */
package com.pelrofen.camcard.main.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelrofen.BCRLite.R;

import java.util.ArrayList;

public class CardMenuDialogFragment extends DialogFragment {
    RemoveGroupListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        long groupId = args.getLong("gid");
        ArrayList cards = (ArrayList) args.getSerializable("cards");
        String[] labels;
        int[] actions;
        // The group ids -1, -2, -4, -5 and -6 get four entries and no code 3; any other id, such
        // as a group id of 7, also gets remove-from-groups.
        if (groupId != -1L && groupId != -4L && groupId != -2L && groupId != -5L && groupId != -6L) {
            labels = new String[]{this.getString(R.string.c_card_holder_menu_email), this.getString(R.string.c_card_holder_menu_sms), this.getString(R.string.card_share), this.getString(R.string.remove_groups), this.getString(R.string.delete_cards)};
            actions = new int[]{0, 1, 5, 3, 4};
        } else {
            labels = new String[]{this.getString(R.string.c_card_holder_menu_email), this.getString(R.string.c_card_holder_menu_sms), this.getString(R.string.card_share), this.getString(R.string.delete_cards)};
            actions = new int[]{0, 1, 5, 4};
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getActivity());
        dialogBuilder.setTitle(R.string.c_card_holder_menu_more);
        dialogBuilder.setItems(labels, new MenuClickListener(this, actions, cards, groupId));
        return dialogBuilder.create();
    }

    /**
     * MenuClickListener passes this listener on to the export and delete actions.
     */
    public void setListener(RemoveGroupListener listener) {
        this.listener = listener;
    }
}
