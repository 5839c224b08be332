/*
 * Pre-operation dialog listener for colleague authorization: confirming opens a web page in
 * WebViewActivity from the auth list activity, and cancel does nothing.
 */
package com.pelrofen.camcard.mycard.activities;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.webview.WebViewActivity;

class ColleagueAuthListener implements PreOperationDialogFragment.ResultListener {
    final MyAuthListActivity activity;

    ColleagueAuthListener(MyAuthListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        String url;
        // Environment 2 picks the host marked test and 1 picks the pre-release host; any other
        // value, including 0, uses the production host. Each URL carries type=colleague and
        // from=auth.
        switch (BcrApplication.getServerEnv()) {
            case 2:
                url = "https://qi-test.bizapp.example/?type=colleague&from=auth";
                break;
            case 1:
                url = "https://qi.bizapp-pre.example/?type=colleague&from=auth";
                break;
            default:
                url = "https://qi.bizapp.example/?type=colleague&from=auth";
        }
        WebViewActivity.start(activity, url);
    }

    @Override
    public void onCancel() {

    }
}
