package com.pelrofen.camcard.findcompany;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.chat.image.ChatHelper;

/** The list needs a signed-in account: once there is one, the employees load; else it closes. */
class LoginPreOperationCallback implements PreOperationDialogFragment.ResultListener {
    final EmployeelistActivity activity;

    LoginPreOperationCallback(EmployeelistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.myUserId = ChatHelper.getUserId();
        activity.loadEmployees(null);
    }

    @Override
    public void onCancel() {
        activity.finish();
    }
}
