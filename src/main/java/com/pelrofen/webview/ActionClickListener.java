package com.pelrofen.webview;

import android.app.Activity;
import android.view.View;

/** The bottom OK button of the page: closes it with RESULT_OK. */
class ActionClickListener implements View.OnClickListener {
    final WebViewActivity activity;

    ActionClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
