package com.pelrofen.camcard.main.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import ui.progress.ProgressDialog2;

/**
 * A progress dialog that cannot be cancelled. Its args need "TITLE" and "MAX".
 */
public class RemoveOfGroupTask$ProgDialog extends DialogFragment {
    ProgressDialog2 progressBar;

    @Override // android.support.v4.app.DialogFragment
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.progressBar = new ProgressDialog2(getActivity());
        this.progressBar.setCancelable(false);
        this.progressBar.setProgressStyle(1);
        Bundle bundle = getArguments();
        String title = bundle.getString("TITLE");
        int max = bundle.getInt("MAX");
        this.progressBar.setTitle(title);
        this.progressBar.setMax(max);
        return this.progressBar;
    }

    @Override // android.support.v4.app.DialogFragment
    public void dismiss() {
        // It may be dismissed after state is saved, for example from onPostExecute, where a plain
        // dismiss would throw.
        dismissAllowingStateLoss();
    }
}
