package com.pelrofen.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The bottom OK button of the page: its caller's listener, else the screen that its class provider
 * names (the help page's Report), else it closes the page with RESULT_OK.
 */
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
        if (activity.classProvider != null) {
            activity.startActivity(new Intent(activity, activity.classProvider.getTargetClass()));
            return;
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
