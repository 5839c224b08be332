/*
 * Adapts an AccountTasks result callback to LoginHelper's callback by casting the payload to a
 * send-verify-code result and passing it on with the unboxed code.
 */
package com.pelrofen.camcard.login;

import com.pelrofen.tianshu.TianShuAPI;

final class SyncResultCallback implements com.pelrofen.tsapp.sync.AccountTasks.ResultCallback {

    final LoginHelper.ResultCallback callback;

    SyncResultCallback(LoginHelper.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(Integer num, Object obj) {
        // A payload of another type throws ClassCastException here; a null payload passes through
        // as null.
        TianShuAPI.SendVcodeResult verifyResult = (TianShuAPI.SendVcodeResult)obj;
        callback.onResultWithInfo(num.intValue(), verifyResult);
    }
}
