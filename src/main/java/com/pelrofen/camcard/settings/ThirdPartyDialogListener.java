/*
 * Dialog button handler that only calls OauthLoginManager.logOutFacebook; the
 * MergeAccountDialogTask passed to the constructor is not stored.
 */
package com.pelrofen.camcard.settings;

import android.content.DialogInterface;

import com.pelrofen.camcard.thirdpartlogin.OauthLoginManager;

class ThirdPartyDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        OauthLoginManager.logOutFacebook();
    }

    ThirdPartyDialogListener(MergeAccountDialogTask task) {
    }
}
