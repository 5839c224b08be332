/*
 * Dialog button handler that starts the channel service through GroupHeadUtil.startChannelService
 * for the stored activity, but only when it was built with clearSession set to true; otherwise any
 * click does nothing.
 */
package com.pelrofen.camcard.chat.image;

import android.app.Activity;
import android.content.DialogInterface;

final class ClearSessionClickListener implements DialogInterface.OnClickListener{
    final boolean clearSession;
    final Activity activity;
    ClearSessionClickListener(boolean clearSession, Activity activity) {
        this.clearSession = clearSession;
        this.activity = activity;
    }
    @Override
    public void onClick (DialogInterface dialog, int which) {
        // The flag is fixed at construction, so which button was pressed has no effect on the
        // outcome.
        if (clearSession) {
            GroupHeadUtil.startChannelService(activity);
        }
    }
}
