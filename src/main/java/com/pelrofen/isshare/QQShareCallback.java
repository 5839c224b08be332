/*
 * Tencent UI listener that only writes the share outcome into EntryActivity.resultCode: 1 on
 * completion, -1 on cancel, -3 on error. It neither finishes the activity nor passes the code
 * anywhere else.
 */
package com.pelrofen.isshare;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class QQShareCallback implements IUiListener {
    final EntryActivity activity;

    QQShareCallback(EntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(UiError paramUiError) {
        activity.resultCode = -3;
    }

    @Override
    public void onCancel() {
        activity.resultCode = -1;
    }

    @Override
    public void onComplete(Object object) {
        activity.resultCode = 1;
    }
}
