/*
 * Opens a login-only pre-operation dialog for the clicked view, passing the action id stored in
 * the view's tag, and logs an event. Clicks while the fragment is saving do nothing.
 */
package com.pelrofen.camcard.connections;

import android.os.Bundle;
import android.view.View;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.log.LogAgent2;

class PreOperationClickListener implements View.OnClickListener {
    final SysContactsRecommendFragment fragment;

    PreOperationClickListener(SysContactsRecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (this.fragment.saving) {
            return;
        }
        // The tag must be an Integer; a missing tag fails on unboxing.
        int intValue = (Integer) view.getTag();
        PreOperationDialogFragment dialog = new PreOperationDialogFragment();
        dialog.setFromType(9);
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_ACTION_ID", intValue);
        bundle.putBoolean("EXTRA_ACTION_ONLY_LOGIN", true);
        dialog.setArguments(bundle);
        dialog.setAutoLoadMyCard(false);
        dialog.setOnlyNeedLogin(true);
        dialog.show(this.fragment.getFragmentManager(),
                "SysContactsRecommendFragment_PreOperationDialogFragment");
        LogAgent2.logEvent(101172);
    }
}
