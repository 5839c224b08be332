/*
 * Logs the cancel tap on the dialog that warns scanned data will overwrite entered card info, then
 * closes the dialog.
 */
package com.pelrofen.camcard.login.guide;

import android.content.DialogInterface;

import com.pelrofen.logagent.LogAgent;

final class ConfirmOverwriteCancelListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LogAgent.action("CCCreateDigitalCardOS", "click_ecard_info_overwrite_cancel", null);
        dialog.dismiss();
    }
}
