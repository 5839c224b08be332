/*
 * Runnable that AuthStatusThread posts to the UI thread. It writes the zmxy flag to the activity's
 * preferences, then sets each of the two status labels to either the authorize-now text or the
 * already-verified text.
 */
package com.pelrofen.camcard.mycard.activities;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;

class AuthStatusUpdater implements Runnable {
    final int zmxyStatus;
    final int companyStatus;
    final AuthStatusThread owner;

    AuthStatusUpdater(AuthStatusThread owner, int zmxyStatus, int companyStatus) {
        this.owner = owner;
        this.zmxyStatus = zmxyStatus;
        this.companyStatus = companyStatus;
    }

    @Override
    public void run() {
        // Any nonzero status counts as verified. Only the zmxy status is persisted, under the key
        // that isZmxyAuthorized reads (suffixed with the account key).
        if (this.zmxyStatus == 0) {
            // commit writes synchronously on the UI thread; with account key abc the key is
            // KEY_ZMXY_AUTH_STATUSabc.
            owner.activity.preferences.edit().putBoolean(AppUtils.newBuilderOf("KEY_ZMXY_AUTH_STATUS").append(owner.activity.accountKey).toString(), false).commit();
            this.owner.activity.zmxyAuthStateView.setText(R.string.cc_ecard_1_3_auth_now);
        } else {
            owner.activity.preferences.edit().putBoolean(AppUtils.newBuilderOf("KEY_ZMXY_AUTH_STATUS").append(owner.activity.accountKey).toString(), true).commit();
            this.owner.activity.zmxyAuthStateView.setText(R.string.c_msg_arealdy_verify);
        }
        // Company status only changes the label; 0 shows the authorize-now text, and anything else
        // shows already verified.
        if (this.companyStatus == 0) {
            this.owner.activity.companyAuthStateView.setText(R.string.cc_ecard_1_3_auth_now);
        } else {
            this.owner.activity.companyAuthStateView.setText(R.string.c_msg_arealdy_verify);
        }
    }
}
