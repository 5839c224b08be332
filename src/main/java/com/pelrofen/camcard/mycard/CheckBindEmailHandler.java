/*
 * Dispatches the email check screen's background results onto its looper. Message 2 means a code
 * was sent, and it starts the resend countdown. Message 1 reports a failure by result code, as a
 * dialog or a toast. Messages 1002 and 1001 come from the polling tasks when a change of email or
 * a new binding is confirmed, and each one returns a result and finishes the screen. The
 * isVerifying flag lets only the first of these take effect, so a repeated confirmation does not
 * finish the screen twice.
 */
package com.pelrofen.camcard.mycard;

import com.pelrofen.camcard.Util;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.settings.AccountBindInfoAcitivty;

import androidx.appcompat.app.AlertDialog;

import app.util.AppUtils;

class CheckBindEmailHandler extends Handler {

    final CheckBindEmailAccountActivity activity;

    CheckBindEmailHandler(CheckBindEmailAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 2: {
            if (activity.progressDialog != null && activity.progressDialog.isShowing()
                    && !Util.isActivityFinished(activity)) {
                activity.progressDialog.dismiss();
            }
            activity.startCountDown();
        }
            break;
        case 1: {
            if (activity.progressDialog != null && activity.progressDialog.isShowing()
                    && !Util.isActivityFinished(activity)) {
                activity.progressDialog.dismiss();
            }
            int ret = msg.arg1;
            // Codes 213 and 214 pick only the message text of one info dialog. Code -101 offers
            // contact support, and anything else shows a short toast.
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
                        new ReportLogClickListener2(this));
            } else {
                Toast.makeText(activity, R.string.c_title_start_bind_failed,
                        Toast.LENGTH_SHORT).show();
            }
        }
            break;
        case 1002: {
            // Message 1002 confirms a change of binding. It returns the old data and the new email
            // with intent_type 0.
            if (!activity.isVerifying) {
                activity.isVerifying = true;
                Intent intent = new Intent();
                intent.putExtra("intent_old_data", activity.oldData);
                intent.putExtra("intent_DATA", activity.email);

                intent.putExtra("intent_type", 0);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
            break;
        case 1001: {
            // Setting isVerifying before building the result stops a later 1001 or 1002 from
            // reaching either branch.
            if (!activity.isVerifying) {
                activity.isVerifying = true;
                Intent intent = new Intent();
                intent.putExtra("intent_type", 0);
                intent.putExtra("intent_DATA",
                        activity.email);
                intent.putExtra("intent_is_main", false);
                intent.putExtra("intent_is_bind_new", true);
                // When the account had no main email, the new one is saved under USER_LINKED_EMAIL
                // followed by the current uid; for example, uid 42 gives the key
                // USER_LINKED_EMAIL42. The flag is then cleared so this write happens once.
                if (activity.hasNoMainEmail) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                    BcrApplication.AccountState currentAccount = ((BcrApplication) activity.getApplication())
                            .getCurrentAccount();
                    sp.edit().putString(new StringBuilder()
                            .append("USER_LINKED_EMAIL")
                            .append(currentAccount.getUid()).toString(), activity.email)
                            .commit();
                    activity.hasNoMainEmail = false;
                }
                // Enterprise callers have the account bind info screen opened, and the others
                // receive the intent as this screen's result.
                if (activity.isFromEnterprise) {
                    intent.setClass(activity, AccountBindInfoAcitivty.class);
                    activity.startActivity(intent);
                } else {
                    activity.setResult(Activity.RESULT_OK, intent);
                }
                activity.finish();
            }
        }
            break;
        default:
            break;

        }
    }
}
