/*
 * Handles the confirm and cancel buttons of a pre-operation dialog. On confirm it asks the router
 * to open the action's back_url after login and passes the call's close-web-activity flag; cancel
 * does nothing.
 */
package com.pelrofen.camcard;

import android.app.Activity;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.jsjson.ActionLoginData;
import com.pelrofen.jsjson.CallAppData;

class ActionLoginCallback implements PreOperationDialogFragment.ResultListener {
    final SchemeRouter router;
    final Activity activity;
    final ActionLoginData data;
    final CallAppData callData;

    ActionLoginCallback(SchemeRouter router, Activity activity, ActionLoginData data, CallAppData callData) {
        this.router = router;
        this.activity = activity;
        this.data = data;
        this.callData = callData;
    }

    @Override
    public void onConfirm() {
        // The close flag comes from callData, not from data, so both must be non-null by the time
        // the dialog is confirmed.
        router.openAfterLogin(activity, data.back_url, callData.isShouldCloseWebActivity());
    }

    @Override
    public void onCancel() {

    }
}
