/*
 * Clickable text span that logs which sign-up legal link was tapped, chosen by a substring of its
 * URL, and then opens that URL.
 */
package com.pelrofen.tsapp;

import android.text.style.ClickableSpan;
import android.view.View;

import com.pelrofen.logagent.LogAgent;
import com.pelrofen.util.PermissionRequester;

class TermsLinkSpan extends ClickableSpan {
    final String url;
    final RegisterAccountActivity activity;
    TermsLinkSpan(RegisterAccountActivity act, String theUrl) {
        activity = act;
        url = theUrl;
    }
    @Override
    public void onClick(View widget) {
        // A URL that matches neither substring is still opened, but no event is logged.
        if (url.contains("TS_CamCard")) {
            LogAgent.action("OS_SignUp", "link_ts",
                    null);
        } else if(url.contains("PP_CamCard")){
            LogAgent.action("OS_SignUp", "link_pp",
                    null);
        }
        PermissionRequester.openUrl(activity, url, false);
    }
}
