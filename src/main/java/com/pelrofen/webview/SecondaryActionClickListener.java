package com.pelrofen.webview;

import android.app.Activity;
import android.view.View;

/** The bottom cancel button of the page: its caller's listener, else it closes it with RESULT_CANCELED. */
class SecondaryActionClickListener implements View.OnClickListener {
    final WebViewActivity activity;

    SecondaryActionClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // a caller's listener decides what the button does
        if (activity.cancelListener != null) {
            activity.cancelListener.onBottomButtonClick(activity, v);
            return;
        }
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
