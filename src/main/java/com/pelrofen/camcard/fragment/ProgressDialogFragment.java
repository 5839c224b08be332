/*
 * Shows a ProgressDialog2 built from the arguments: title, message and an optional maximum that
 * switches its style.
 */
package com.pelrofen.camcard.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import ui.progress.ProgressDialog2;

public class ProgressDialogFragment extends DialogFragment {
    private ProgressDialog2 progressDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        String title = bundle.getString(Intent.EXTRA_TITLE);
        String text = bundle.getString(Intent.EXTRA_TEXT);
        // A missing or negative value picks style 0 with no maximum. Zero or more picks style 1
        // and uses the number as the maximum.
        int seconds = bundle.getInt(Intent.EXTRA_UID, -1);
        progressDialog = new ProgressDialog2(getActivity());

        if (seconds < 0) {
            progressDialog.setStyle(0);
        } else {
            progressDialog.setStyle(1);
            progressDialog.setMax(seconds);
        }

        progressDialog.setTitle(title);
        progressDialog.setMessage(text);
        return progressDialog;
    }
}
