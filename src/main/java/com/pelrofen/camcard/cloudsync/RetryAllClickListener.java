/*
 * Click handler for the retry-all button that asks for confirmation through showRetryDialog
 * instead of retrying at once.
 */
package com.pelrofen.camcard.cloudsync;

import android.view.View;

class RetryAllClickListener implements View.OnClickListener {
    final ThirdPartySyncedFailActivity activity;

    RetryAllClickListener(ThirdPartySyncedFailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showRetryDialog();
    }
}
