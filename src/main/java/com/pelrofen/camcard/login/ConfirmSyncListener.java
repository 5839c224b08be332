/*
 * Dialog button listener that starts a ThirdPartyLoginTask for the fragment when pressed. It uses
 * the account, head image and email captured when the prompt was built, and reports to the
 * fragment's accountListener.
 */
package com.pelrofen.camcard.login;

import android.content.DialogInterface;

import com.pelrofen.camcard.capture.ThirdPartyLoginTask;

class ConfirmSyncListener implements DialogInterface.OnClickListener {
    final ThirdPartyLoginHandler parent;
    final String account;
    final String headImage;
    final String email;

    ConfirmSyncListener(ThirdPartyLoginHandler parent, String account, String headImage, String email) {
        this.parent = parent;
        this.account = account;
        this.headImage = headImage;
        this.email = email;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ThirdPartyLoginTask task = new ThirdPartyLoginTask(parent.fragment.getContext());
        task.setCallback(parent.fragment.accountListener);
        // The arguments go in the order account, head image, email, the same as the handler's
        // direct call.
        task.execute(account, headImage, email);
    }
}
