package com.pelrofen.camcard;

import android.text.TextUtils;
import android.view.View;

/**
 * Shows the accounts the card is also saved to ("A,B," without its last comma) on the editor's
 * account label, and the save-to line that holds it.
 */
class ContactTextUpdateTask implements Runnable {
    final EditContactActivity2 activity;
    final StringBuilder builder;

    ContactTextUpdateTask(EditContactActivity2 activity, StringBuilder accountNames) {
        this.activity = activity;
        this.builder = accountNames;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(builder)) {
            activity.accountNameLabel.setText(builder.substring(0, builder.length() - 1));
        }
        activity.alertView.setVisibility(View.VISIBLE);
    }
}
