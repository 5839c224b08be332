/*
 * Receives the result of registering with a code and, unless the activity is finishing, posts a
 * ResultRunnable to the UI thread so the result is handled where views may be touched.
 */
package com.pelrofen.camcard.login;

import com.pelrofen.camcard.Util;
import com.pelrofen.tsapp.sync.AccountTasks;

// 注册回调
class UiCallback implements AccountTasks.ResultCallback {
    final VerifyFragment fragment;

    UiCallback(VerifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Integer result, Object data) {
        if (!Util.isActivityFinished(fragment.getActivity())) {
            try {
                ResultRunnable runnable = new ResultRunnable(this, result);
                fragment.getActivity().runOnUiThread(runnable);
            } catch (Exception e) {
                Util.info(fragment.tag, e.toString());
            }
        }
    }
}
