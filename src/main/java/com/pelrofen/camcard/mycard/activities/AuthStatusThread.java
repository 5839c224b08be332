/*
 * Background thread that fetches the account's contact from the card service and compares its zmxy
 * and company statuses with the values held by the auth list activity. If either differs, it syncs
 * the credit info, then stores both new values on the activity and posts them to AuthStatusUpdater
 * on the UI thread. When the fetch returns null, nothing is changed or shown.
 */
package com.pelrofen.camcard.mycard.activities;

import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tsapp.sync.ECardSyncHelper;

class AuthStatusThread extends Thread {
    final MyAuthListActivity activity;

    AuthStatusThread(MyAuthListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ContactInfo info = CardServiceApi.fetchContactByUserId(this.activity.accountKey);
        if (info != null) {
            int zmxyStatus = info.getZmxyStatus();
            int companyStatus = info.getCompanyStatus();
            MyAuthListActivity authActivity;
            // This comparison must run before the activity fields are overwritten below, or a
            // change would never be seen.
            if (this.activity.zmxyStatus != zmxyStatus || this.activity.companyStatus != companyStatus) {
                authActivity = this.activity;
                ECardSyncHelper.updateCreditInfo(authActivity, authActivity.userId, zmxyStatus, companyStatus);
            }

            this.activity.zmxyStatus = zmxyStatus;
            this.activity.companyStatus = companyStatus;
            authActivity = this.activity;
            authActivity.runOnUiThread(new AuthStatusUpdater(this, zmxyStatus, companyStatus));
        }
    }
}
