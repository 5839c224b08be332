/*
 * Runs on the UI thread to finish a registration attempt: it dismisses the fragment's progress
 * dialog, then turns the result code into a message or user feedback.
 */
package com.pelrofen.camcard.login;

import android.os.Message;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.log.LogAgent2;

class ResultRunnable implements Runnable {

    private final UiCallback holder;
    private final Integer code;

    ResultRunnable(UiCallback holder, Integer code) {
        this.holder = holder;
        this.code = code;
    }

    @Override
    public void run() {
        VerifyFragment fragment = holder.fragment;
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        if (code == 0) {
            // Success is not handled here but sent as message 24 to the fragment's handler, which
            // runs the registration-success steps once.
            Message message = fragment.handler.obtainMessage();
            message.what = 24;
            message.sendToTarget();
        } else if (code == 107) {
            LogAgent2.logEvent(100161);
            VerifyFragment.showCodeError(fragment);
        } else if (code == 102) {
            VerifyFragment.showCodeError(fragment);
            Toast.makeText(holder.fragment.getActivity(), R.string.email_format_wrong, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(holder.fragment.getActivity(), R.string.server_error, Toast.LENGTH_LONG).show();
        }

    }
}
