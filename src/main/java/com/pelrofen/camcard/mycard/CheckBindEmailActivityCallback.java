package com.pelrofen.camcard.mycard;

/**
 * Leave-dialog callback: confirming cancels the activity's countdown before finishing it, so no
 * countdown keeps running after close; cancelling leaves the activity as is.
 */
class CheckBindEmailActivityCallback implements CheckBindEmailAccountActivity.LeaveCallback {
    final CheckBindEmailAccountActivity activity;

    CheckBindEmailActivityCallback(CheckBindEmailAccountActivity activity) {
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
