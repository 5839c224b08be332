/*
 * Dialog button listener for leaving registration. After logging an event, it finishes the screen
 * when isContinue is set; otherwise it returns to the phone-input step and redraws it.
 */
package com.pelrofen.tsapp;

import android.content.DialogInterface;

import com.pelrofen.log.LogAgent2;

class RegisterBackListener implements DialogInterface.OnClickListener {
    final RegisterAccountActivity activity;
    RegisterBackListener(RegisterAccountActivity act) {
        activity = act;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogAgent2.logEvent(100354);
        if (activity.isContinue) {
            activity.finish();
        } else {
            activity.currentStep = RegisterAccountActivity.STEP_PHONE_INPUT;
            activity.updateStepView();
        }
    }
}
