/*
 * Builds a single-choice dialog of three sort orders (name, creation date, company) with the
 * stored choice checked, and hands picks to a SortChoiceListener.
 */
package com.pelrofen.camcard.main.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;

public class SortDialogFragment extends DialogFragment {
    @Override // android.support.v4.app.DialogFragment
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The stored value is the checked index. It defaults to 1, which checks creation date, the
        // second entry.
        int sortType = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("setting_sort_type", 1);
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.type_sort).setSingleChoiceItems(new String[]{getString(R.string.type_sort_name), getString(R.string.type_sort_create_date), getString(R.string.type_sort_company)}, sortType, new SortChoiceListener(this)).create();
    }
}
