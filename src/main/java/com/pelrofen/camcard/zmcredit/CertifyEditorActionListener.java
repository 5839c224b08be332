/*
 * Starts the certification flow when the ID card field's soft keyboard reports the Done action.
 */
package com.pelrofen.camcard.zmcredit;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

/**
 * 获取认证授权 URL 的 Listener
 * 
 */
class CertifyEditorActionListener implements OnEditorActionListener {

    final ZmCreditCertifyActivity activity;

    CertifyEditorActionListener(ZmCreditCertifyActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.startCertify();
        }
        // Returning false leaves the event unconsumed, so the keyboard's default Done handling
        // still runs after certification starts.
        return false;
    }
}
