/*
 * A Runnable that first tells the fragment's saveCallback, if one is set, that saving has
 * finished, and then shows a short toast for resultCode in the fragment's activity. The callback
 * is read when the task runs, not when it is created.
 */
package com.pelrofen.cardedit;

import android.widget.Toast;

import com.pelrofen.camcard.R;

final class SaveResultToastTask implements Runnable {
    final CardStyleVerticalEditFragment fragment;
    final int resultCode;

    SaveResultToastTask(CardStyleVerticalEditFragment cardStyleVerticalEditFragment, int resultCode) {
        this.fragment = cardStyleVerticalEditFragment;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        int messageId;
        // The callback runs whatever the code is, even when no toast follows.
        if (this.fragment.saveCallback != null) {
            this.fragment.saveCallback.onSaveFinished();
        }
        // Code 1 shows the "sent before" message, 2 "save failed", and 3 "server error". Any other
        // code leaves messageId at -1, and no toast is shown.
        if (this.resultCode != 1) {
            if (this.resultCode != 2) {
                messageId = -1;
                if (this.resultCode == 3) {
                    messageId = R.string.server_error;
                }
            } else {
                messageId = R.string.c_msg_save_failed;
            }
        } else {
            messageId = R.string.c_protocol_error_this_connect_is_send_before;
        }
        // -1 marks a code that has no message.
        if (messageId != -1) {
            Toast.makeText(this.fragment.getActivity(), messageId, Toast.LENGTH_SHORT).show();
        }
    }
}
