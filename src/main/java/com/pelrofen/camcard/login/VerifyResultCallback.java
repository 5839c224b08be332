package com.pelrofen.camcard.login;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tsapp.sync.AccountTasks;

/**
 * Result of sending the code again; handled like any other send result of the verify screen.
 */
class VerifyResultCallback implements AccountTasks.ResultCallback {
    private final VerifyFragment fragment;

    VerifyResultCallback(VerifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Integer result, Object data) {
        fragment.onResultWithInfo(result, data instanceof TianShuAPI.SendVcodeResult
                ? (TianShuAPI.SendVcodeResult) data : null);
    }
}
