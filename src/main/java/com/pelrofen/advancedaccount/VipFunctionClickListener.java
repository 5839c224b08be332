package com.pelrofen.advancedaccount;

import android.content.Context;
import android.view.View;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.logagent.LogAgent;
import app.premium.upgrade.util.PremiumUpgradeLauncher;

class VipFunctionClickListener implements View.OnClickListener {
    final VipFunctionDialog dialog;

    VipFunctionClickListener(VipFunctionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Members go straight to the upgrade page with the trial source. Non-members have the
        // dialog closed and kept from showing again, the click is logged, and the upgrade opens
        // with the app's country code.
        if (dialog.isMember) {
            PremiumUpgradeLauncher.launch((Context) dialog.activity, dialog.trialSource);
        } else {
            dialog.shouldShow = false;
            dialog.dismiss();
            LogAgent.action(dialog.pageName, dialog.clickEvent, LogAgent.json().
                    add("from", dialog.trialSource).get());
            PremiumUpgradeLauncher.launchWithCountry(dialog.activity, ((BcrApplication) BcrApplication.getInstance()).getCountryCode());
        }
    }
}
