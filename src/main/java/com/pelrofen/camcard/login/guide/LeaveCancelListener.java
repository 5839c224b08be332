/*
 * Logs the cancel tap on the leave-guide confirmation dialog and dismisses it, so the user stays
 * in the guide.
 */
package com.pelrofen.camcard.login.guide;

import android.content.DialogInterface;

import com.pelrofen.logagent.LogAgent;

final class LeaveCancelListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        LogAgent.action("CCCreateDigitalCardOS", "click_cancel_to_leave", null);
        dialog.dismiss();
    }
}
