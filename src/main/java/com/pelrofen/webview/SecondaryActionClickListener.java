package com.pelrofen.webview;

import android.app.Activity;
import android.view.View;

/** The bottom cancel button of the page: closes it with RESULT_CANCELED. */
class SecondaryActionClickListener implements View.OnClickListener {
    final WebViewActivity activity;

    SecondaryActionClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
