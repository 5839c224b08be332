/*
 * Shows a non-cancelable alert whose title and message come from the ARG_TITLE and ARG_MSG
 * arguments, with Send and Cancel buttons routed to SendListener and CancelListener.
 */
package com.pelrofen.camcard.cardexchange.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;

public class RequestExchangeMultiCardDialog extends DialogFragment {
    private static final String TAG = RequestExchangeMultiCardDialog.class.getSimpleName();
    private com.android.volley.Request<?> request = null;
    public RequestExchangeMultiCardDialog() {
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before the dialog is shown, or args is null and getString throws.
        Bundle args = getArguments();
        String title = args.getString("ARG_TITLE");
        String msg = args.getString("ARG_MSG");
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
        .setPositiveButton(R.string.send_btn, new SendListener(this))
        .setNegativeButton(R.string.cancle_button, new CancelListener(this));
        AlertDialog dlg = builder.create();
        // setCancelable(false) blocks back presses and outside taps, but both the dialog's cancel
        // listener and onCancel still forward to a DismissListener.
        dlg.setOnCancelListener(new DismissListener(this));
        dlg.setTitle(title);
        dlg.setMessage(msg);
        setCancelable(false);
        return dlg;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        new DismissListener(this).onCancel(dialog);
    }
}
