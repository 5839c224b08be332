package com.pelrofen.camcard.discoverymodule.fragments;

import android.text.TextUtils;

import com.pelrofen.camcard.discoverymodule.DialogCallback;
import com.pelrofen.webview.WebViewActivity;

/**
 * Once the host's sign-in step is confirmed, the company authentication (VIP) page opens; it
 * waits for the link that the authentication status brought.
 */
class CompanyAuthConfirmCallback implements DialogCallback {
    final CompanySearchResultFragment fragment;

    CompanyAuthConfirmCallback(CompanySearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        if (fragment.getActivity() != null && !TextUtils.isEmpty(fragment.vipUrl)) {
            WebViewActivity.start(fragment.getActivity(), fragment.vipUrl);
        }
    }

    @Override
    public void onCancel() {
    }
}
