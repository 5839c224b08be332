/*
 * Runs when BlackTAInfoLoadRunnable sends message 9 after its background load. It sets the switch
 * from the fragment's pendingLoad result, then attaches the listener and closes the progress
 * dialog.
 */
package com.pelrofen.camcard.chat;

import android.os.Handler;
import android.os.Message;

class BlackTAInfoHandler extends Handler {

    final BlackTAInfoFragment fragment;

    BlackTAInfoHandler(BlackTAInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 9) {
            if (fragment.pendingLoad) {
                fragment.switchView.setChecked(true);
            } else {
                fragment.switchView.setChecked(false);
            }
            // The listener is attached after setChecked, so the state set above does not reach the
            // fragment through this listener.
            fragment.switchView.setOnCheckedChangeListener(fragment);
            fragment.progressDialog.dismiss();
        }
        super.handleMessage(msg);
    }

}
