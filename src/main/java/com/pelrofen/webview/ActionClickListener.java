package com.pelrofen.webview;

import android.app.Activity;
import android.view.View;

/** The bottom OK button of the page: its caller's listener, else it closes it with RESULT_OK. */
class ActionClickListener implements View.OnClickListener {
    final WebViewActivity activity;

    ActionClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // a caller's listener decides what the button does
        if (activity.okListener != null) {
            activity.okListener.onBottomButtonClick(activity, v);
            return;
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
