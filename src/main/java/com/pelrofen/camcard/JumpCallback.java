/*
 * Handles the confirm dialog shown before a web page's jump request. Confirm hands the request to
 * the router as a "jump" action. Cancel answers the web side with ret 1 for the same request id,
 * then closes the web activity if the request asked for that.
 */
package com.pelrofen.camcard;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.jsjson.CallAppData;
import com.pelrofen.jsjson.CallWebCallback;
import com.pelrofen.jsjson.CallWebDataBase;

class JumpCallback implements PreOperationDialogFragment.ResultListener {
    final SchemeRouter router;
    final Activity activity;
    final Fragment fragment;
    final CallAppData data;
    final CallWebCallback callback;

    JumpCallback(SchemeRouter router, Activity activity, Fragment fragment, CallAppData data, CallWebCallback callback) {
        this.router = router;
        this.activity = activity;
        this.fragment = fragment;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void onConfirm() {
        router.handleJsAction(activity, fragment, data, "jump", callback);
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            CallWebDataBase result = new CallWebDataBase(null);
            // The reply carries the request's id so the web side can match it to its call; ret is
            // set to 1 only on this cancel path.
            result.id = data.id;
            result.ret = 1;
            callback.onCallWebData(result);
        }

        // The reply is sent before finish, while the activity is still alive.
        if (activity != null) {
            if (data.isShouldCloseWebActivity()) {
                activity.finish();   //关闭当前的webactivity
            }
        }
    }
}
