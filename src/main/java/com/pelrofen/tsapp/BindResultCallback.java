/*
 * Handles the result of an account task on the verify-code login screen. State 0 finishes the
 * screen with RESULT_OK. States 213 and 214 show a dialog whose message depends on the state, and
 * any other state shows a short toast.
 */
package com.pelrofen.tsapp;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.tsapp.sync.AccountTasks;

import androidx.appcompat.app.AlertDialog;

class BindResultCallback implements AccountTasks.ResultCallback {
    final VerifyCodeLoginActivity activity;
    BindResultCallback(VerifyCodeLoginActivity act) {
        activity = act;
    }
    @Override
    public void onResult(Integer state, Object data) {
        if (state == 0) {
            Intent result = null;
            // Only request type 3 builds a result Intent carrying the phone and country code;
            // every other type finishes with null result data.
            if (activity.requestType == 3) {
                result = new Intent();
                result.putExtra("intent_type", 1);
                result.putExtra("intent_phone", activity.mobile);
                result.putExtra("intent_phoneiso", activity.countryCode);
            }
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        } else if (state == 213 || state == 214)  {
            // 213 picks the other-email message and 214 the already-email message; both share the
            // same title and dismiss button.
            int msgId = state == 213 ?
                    R.string.c_text_start_bind_failed_other_email : R.string.c_text_start_bind_failed_already_email;
            new AlertDialog.Builder(activity).setTitle(R.string.c_title_start_bind_failed).setMessage(msgId)
                    .setPositiveButton(R.string.mycard_first_time_iknow, null).create().show();
        } else {
            Toast toast = Toast.makeText(activity, R.string.c_title_start_bind_failed, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
