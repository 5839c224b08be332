/*
 * Puts the verify_logo drawable at the right end of the profile fragment's company text and clears
 * any drawables on the other three sides.
 */
package com.pelrofen.camcard.mycard.fragment;

import com.pelrofen.BCRLite.R;

class VerifyLogoRunnable implements Runnable {
    final EnterpriseAuthRunnable owner;

    VerifyLogoRunnable(EnterpriseAuthRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.fragment.companyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.verify_logo, 0);
    }
}
