/*
 * Builds an update prompt the user cannot dismiss by cancelling. The positive button goes to
 * OpenMarketClickListener, and the negative button goes to ConditionalFinishClickListener with the
 * finish flag from the arguments.
 */
package com.pelrofen.camcard.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelrofen.BCRLite.R;

public class NeedUpdateAppDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An arguments bundle must be set before the dialog is built; a missing finish key reads
        // as false.
        Bundle args = getArguments();
        boolean finish = args.getBoolean("finish");

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.capture_dialog_not_support_5d_title)
            .setMessage(R.string.capture_dialog_not_support_5d_msg)
            .setNegativeButton(R.string.capture_dialog_not_support_5d_cancel,
                    new ConditionalFinishClickListener(this, finish))
            .setPositiveButton(R.string.capture_dialog_not_support_5d_ok,
                    new OpenMarketClickListener(this))
            .setCancelable(false)
            .create();
        return dialog;
    }
}
