/*
 * Task callback for sending a verification code. State 0 passes the string result to the
 * bind-status check, and states 102, 107 and 211 each show their own error. Any other state is
 * ignored.
 */
package com.pelrofen.tsapp;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.tsapp.sync.AccountTasks;

class VerifyCodeCallback implements AccountTasks.ResultCallback {
    final VerifyCodeLoginActivity activity;
    VerifyCodeCallback(VerifyCodeLoginActivity act) {
        activity = act;
    }
    @Override
    public void onResult(Integer state, Object result) {
        if (state == 0) {
            activity.checkBindStatus((String) result);
        } else if (state == 102) {
            Toast toast = Toast.makeText(activity, R.string.c_msg_error_phone,
                    Toast.LENGTH_LONG);
            toast.show();
        } else if (state == 107) {
            // Unlike the other errors, 107 shows a dialog rather than a toast.
            activity.showValidateErrorDialog(activity);
        } else if (state == 211) {
            Toast toast = Toast.makeText(activity, R.string.c_msg_send_sms_error_211,
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
