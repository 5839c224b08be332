/*
 * Tencent UI listener that uses the same 1 / -1 / -3 mapping for complete, cancel and error. After
 * storing the code in EntryActivity.resultCode, each callback immediately hands that same value to
 * activity.setQfavResult, so the outcome is passed on in the same call.
 */
package com.pelrofen.isshare;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class QQShareFinishCallback implements IUiListener {
    final EntryActivity activity;

    QQShareFinishCallback(EntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(UiError paramUiError) {
        activity.resultCode = -3;
        activity.setQfavResult(activity.resultCode);
    }

    @Override
    public void onCancel() {
        activity.resultCode = -1;
        activity.setQfavResult(activity.resultCode);
    }

    @Override
    public void onComplete(Object object) {
        activity.resultCode = 1;
        activity.setQfavResult(activity.resultCode);
    }
}
