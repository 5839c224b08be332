/*
 * Dialog button handler that, on any click, calls GroupHeadUtil.startSync for the stored activity
 * and callback, always passing true as the third argument.
 */
package com.pelrofen.camcard.chat.image;

import android.app.Activity;
import android.content.DialogInterface;

final class ReconnectClickListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final BoolCallback callback;
    ReconnectClickListener(Activity activity, BoolCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        GroupHeadUtil.startSync(activity, callback, true);
    }
};
