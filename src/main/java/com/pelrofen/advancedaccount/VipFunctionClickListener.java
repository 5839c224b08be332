/*
 * Handles a tap on the VIP function dialog's action. VIP users go to the upgrade web page, while
 * others close the dialog, log the tap with its source, and start the Google Pay purchase screen.
 */
package com.pelrofen.advancedaccount;

import android.content.Context;
import android.view.View;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.webview.WebViewActivity;

class VipFunctionClickListener implements View.OnClickListener {
    final VipFunctionDialog dialog;

    VipFunctionClickListener(VipFunctionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.isVip) {
            WebViewActivity.start((Context) dialog.activity, AppUrls.getUpgradeVipUrl(dialog.activity, dialog.logSource));
        } else {
            // This is cleared before dismiss() runs, so any dismissal handling that reads the flag
            // sees it as false for this tap.
            dialog.dismissOnTouch = false;
            dialog.dismiss();
            LogAgent.action(dialog.logPage, dialog.logAction, LogAgent.json().
                    add("from", dialog.logSource).get());
            GooglePayActivity.startNativeGooglePay(dialog.activity, ((BcrApplication) BcrApplication.getAppInstance()).getCountryCode(dialog.activity), true);
        }
    }
}
