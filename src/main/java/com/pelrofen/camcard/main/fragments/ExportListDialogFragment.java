/*
 * Shows a format picker with no buttons for the card ids passed in under "cards"; tapping an item
 * closes the dialog through AlertDialog's item handling and calls ExportChoiceListener.
 */
package com.pelrofen.camcard.main.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;

import java.util.ArrayList;

/**
 * Lets the user pick the export format. The chosen position and the "cards" ids go to
 * ExportChoiceListener.
 */
public class ExportListDialogFragment extends DialogFragment {
    RemoveGroupListener listener;
    Context activity = null;
    public final void setListener(RemoveGroupListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // activity stays null until the dialog is first created.
        activity = getActivity();
        Bundle args = getArguments();
        @SuppressWarnings("unchecked")
        ArrayList<Long> cards = (ArrayList<Long>) args.getSerializable("cards");
        // The item order fixes the positions the listener receives: 0 for the xls entry and 1 for
        // the vcf entry.
        String[] items = {
            getString(R.string.export_as_xls),
            getString(R.string.export_as_vcf),
        };
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.select_export_format)
                .setItems(items, new ExportChoiceListener(this, cards))
                .create();
    }
    
}
