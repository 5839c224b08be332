/*
 * Dialog button handler that logs, opens the settings screen through Util.goToSettings using the
 * task's activity, and then finishes that activity.
 */
package com.pelrofen.camcard.capture;

import android.content.DialogInterface;

import com.pelrofen.camcard.Util;

class SettingsClickListener implements DialogInterface.OnClickListener {
    final CaptureFragment.RecognizeTask handler;
    
    SettingsClickListener(CaptureFragment.RecognizeTask task) {
        handler = task;
    }



    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        Util.d("CaptureFragment", "go 2 cc setting!");
        Util.goToSettings(handler.activity);
        handler.activity.finish();
    }

}
