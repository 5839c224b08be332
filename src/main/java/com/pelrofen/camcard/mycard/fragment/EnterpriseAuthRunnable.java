/*
 * Looks up enterprise info for a company name and, when auth_status is 1, posts VerifyLogoRunnable
 * at the front of the fragment's handler queue.
 */
package com.pelrofen.camcard.mycard.fragment;

import com.pelrofen.camcard.data.ECardEnterpriseInfo;

class EnterpriseAuthRunnable implements Runnable {
    final MeProfileFragment fragment;
    final String companyName;

    EnterpriseAuthRunnable(MeProfileFragment fragment, String companyName) {
        this.fragment = fragment;
        this.companyName = companyName;
    }

    @Override
    public void run() {
        ECardEnterpriseInfo enterpriseInfo = this.fragment.enterpriseInfoManager.fetchEnterpriseInfo(this.companyName, null);
        // A null result or null data means no badge is added; any auth_status other than 1 also
        // leaves the company text as it is.
        if (enterpriseInfo != null && enterpriseInfo.data != null) {
            if (enterpriseInfo.data.auth_status == 1) {
                this.fragment.handler.postAtFrontOfQueue(new VerifyLogoRunnable(this));
            }
        }
    }
}
