/*
 * Turns the results of the bind request into UI on the bind activity, running on the handler's
 * looper. Message 1 is a failure: arg1 carries the result code and obj the email, and the code
 * picks a dialog or a toast. Message 2 is a success: obj is a Bundle, and the activity's
 * changeBind flag picks which extras go back to the caller. Both cases first dismiss the progress
 * dialog, but only while it is showing and the activity is not finished.
 */
package com.pelrofen.camcard.mycard;

import com.pelrofen.camcard.Util;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

import androidx.appcompat.app.AlertDialog;

import app.util.AppUtils;

class BindNewAccountHandler extends Handler {

    final BindNewAccountActivity activity;

    BindNewAccountHandler(BindNewAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1: {
            // The progress dialog is left alone once the activity is finished; otherwise a showing
            // dialog is dismissed before the outcome is shown.
            if (activity.progressDialog != null && activity.progressDialog.isShowing()
                    && !Util.isActivityFinished(activity)) {
                activity.progressDialog.dismiss();
            }
            int ret = msg.arg1;
            String email = (String) msg.obj;
            // Codes 213 and 214 share one info dialog and differ only in its message: 213 uses the
            // registered-by-others text, 214 the already-bound text.
            if (ret == 213 || ret == 214) {
                int msgId = (ret == 213 ? R.string.cc_62_email_register_by_others
                        : R.string.c_text_start_bind_failed_already_email);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                AppUtils.showDialogThreeButtons(builder, R.string.c_title_start_bind_failed,
                        msgId, R.string.mycard_first_time_iknow, null);
            } else if (ret == -101) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.cc_base_1_6_email_has_bind);
                builder.setMessage(R.string.cc_7_12_5_has_bind_tip_message);
                builder.setNegativeButton(R.string.cancle_button, null);
                AppUtils.showDialogPositive(builder, R.string.contact_support,
                        new ReportLogClickListener(this, email));
            } else if(ret == -102) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.dlg_title);
                builder.setMessage(activity.getString(R.string.cc_base_1_7_change_bind_cs, email));
                builder.setNegativeButton(R.string.cancle_button, null);
                AppUtils.showDialogPositive(builder, R.string.cc_base_1_7_bind_go_on,
                        new EmailConfirmClickListener(this, email));
            }else {
                // Any other code, including unexpected ones, falls back to a long toast.
                Toast.makeText(activity, R.string.c_title_start_bind_failed,Toast.LENGTH_LONG).show();
            }
        }
            break;

        case 2:
            if (activity.progressDialog != null && activity.progressDialog.isShowing()
                    && !Util.isActivityFinished(activity)) {
                activity.progressDialog.dismiss();
            }

            // A plain bind returns the email details and the typed password, while a change of
            // binding returns the verification token and the old data instead.
            if (!activity.changeBind) {
                Bundle b = (Bundle) msg.obj;
                String emailPostal = b.getString("emailPostal");
                String email = b.getString("email");
                boolean firstBindEmail = b.getBoolean("first_bind_email");
                Intent intent = new Intent();
                intent.putExtra("intent_email_postal", emailPostal);
                intent.putExtra("intent_email", email);
                intent.putExtra("first_Bind_Email", firstBindEmail);
                // The password is read from the field, trimmed, at the moment the message is
                // handled.
                intent.putExtra("intent_password", activity.passwordEdit.getText()
                        .toString().trim());
                intent.putExtra("intent_third", activity.thirdAuthType);
                intent.putExtra("intent_auth_id", activity.authId);
                //进入企业邮箱验证逻辑
                if (activity.fromEnterprise) {
                    intent.setClass(activity, CheckBindEmailAccountActivity.class);
                    intent.putExtra("intent_is_from_enterprise", true);
                    activity.startActivity(intent);
                } else {
                    intent.putExtra("intent_type", activity.intentType);
                    activity.setResult(Activity.RESULT_OK, intent);
                }
                activity.finish();

            } else {
                Bundle b = (Bundle) msg.obj;
                String vCodeToken = b.getString("vCodeToken");
                String email = b.getString("email");
                Intent intent = new Intent();
                intent.putExtra("intent_vcode_token", vCodeToken);
                intent.putExtra("intent_email", email);
                intent.putExtra("intent_old_data", activity.oldData);
                intent.putExtra("intent_type", activity.intentType);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }

        }
    }
}
