/*
 * Sort dialog choice handler that passes the chosen item index to the target PeopleFragment as the
 * new sort type, then dismisses the dialog.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.DialogInterface;

class SortChoiceListener implements DialogInterface.OnClickListener {

    final SortDialogFragment sortDialog;

    SortChoiceListener(SortDialogFragment fragment) {
        sortDialog = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog's target fragment must be a PeopleFragment, or this cast fails.
        PeopleFragment pf = (PeopleFragment) sortDialog.getTargetFragment();
        pf.changeSortType(which);
        sortDialog.dismiss();
    }
}
