/*
 * Answers the leave prompt of the email check screen. Confirming stops the resend countdown and
 * closes the screen, while cancelling does nothing.
 */
package com.pelrofen.camcard.mycard;

class BindEmailDialogListener implements CheckBindEmailAccountActivity.LeaveCallback {
    final CheckBindEmailAccountActivity activity;

    BindEmailDialogListener(CheckBindEmailAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.cancelCountDown();
        activity.finish();
    }

    @Override
    public void onCancel() {
    }
}
