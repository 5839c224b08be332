/*
 * Click handler that logs the import-contacts action and opens the bundle's "link" URL in
 * WebViewActivity.
 */
package com.pelrofen.camcard.main.fragments;

import android.os.Bundle;
import android.view.View;

import com.pelrofen.logagent.LogAgent;
import com.pelrofen.webview.WebViewActivity;

class ImportContactsClickListener implements View.OnClickListener {
    final FragmentMessageHandler owner;
    final Bundle bundle;

    ImportContactsClickListener(FragmentMessageHandler fragment, Bundle bundle) {
        this.owner = fragment;
        this.bundle = bundle;
    }

    @Override
    public void onClick(View view) {

        // A detached fragment can have no activity to start the web view from, so the click is
        // ignored.
        if (owner.fragment.isDetached()) {
            return;
        }
        LogAgent.action("OS_CH", "click_management_import_contacts", null);
        WebViewActivity.startWithResetUa(owner.fragment.getActivity(), bundle.getString("link"), true);
    }
}
