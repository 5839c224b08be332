package com.pelrofen.cardedit;

import android.widget.Toast;

import com.pelrofen.camcard.R;

/**
 * Runs the fragment's save callback if one is set, then toasts the message for the save result.
 */
final class SaveResultToastTask implements Runnable {
    final CardStyleVerticalEditFragment fragment;
    final int resultCode;

    SaveResultToastTask(CardStyleVerticalEditFragment cardStyleVerticalEditFragment, int i) {
        this.fragment = cardStyleVerticalEditFragment;
        this.resultCode = i;
    }

    @Override
    public void run() {
        int i;
        if (this.fragment.saveCallback != null) {
            this.fragment.saveCallback.onSaveFinished();
        }
        // Code 1 shows the "sent before" message, 2 "save failed", and 3 "server error". Any other
        // code leaves i at -1, and no toast is shown.
        int i2 = this.resultCode;
        if (i2 != 1) {
            if (i2 != 2) {
                i = -1;
                if (i2 == 3) {
                    i = R.string.server_error;
                }
            } else {
                i = R.string.c_msg_save_failed;
            }
        } else {
            i = R.string.c_protocol_error_this_connect_is_send_before;
        }
        if (i != -1) {
            // 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this.fragment.getActivity(), i, Toast.LENGTH_SHORT).show();
        }
    }
}
