/*
 * Handles the result of sending an SMS verification code, choosing the reaction by the activity's
 * bind type. On a non-zero status outside the international version, the SMS observer is
 * unregistered. For the reset-password type, a success stores the verify token, moves to the code
 * step and starts a token login. The bind and change-mobile types share one shape. There, -1111
 * refocuses the number, 0 moves to the code step with a toast, and other codes map to toasts or a
 * contact-support dialog.
 */
package com.pelrofen.tsapp;

import android.text.TextUtils;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tsapp.sync.AccountTasks;

import app.util.AppUtils;
import app.cloud.AppConfig;
import androidx.appcompat.app.AlertDialog;

class VerifyResultCallback implements AccountTasks.ResultCallback {
    final VerifyCodeLoginActivity activity;
    /**
     * Number the code was sent to. It is used for the token login when the test number field is
     * empty.
     */
    final String phoneNo;

    VerifyResultCallback(VerifyCodeLoginActivity verifyCodeLoginActivity, String phoneNo) {
        this.activity = verifyCodeLoginActivity;
        this.phoneNo = phoneNo;
    }

    @Override
    public void onResult(Integer num, Object obj) {
        if (num.intValue() != 0 && !AppConfig.getInstance().isInternationalVersion()) {
            this.activity.unregisterSmsObserver();
        }
        // This runs before the bind-type checks, so the resend control is enabled even on the
        // early returns below.
        this.activity.mResendText.setEnabled(true);
        if ("register_reset_password".equals(this.activity.mBindType)) {
            if (num.intValue() == 0) {
                // A success whose result is not a SendVcodeResult does nothing more, and no toast
                // is shown.
                if (obj != null && (obj instanceof TianShuAPI.SendVcodeResult)) {
                    this.activity.mToken = ((TianShuAPI.SendVcodeResult) obj).verifyToken;
                    this.activity.gotoVerifyPhone();
                    String testMobileNo = this.activity.mTestMobileNo.getText().toString();
                    // A typed test number takes priority; with the test field empty, phoneNo is
                    // used for the login.
                    if (!TextUtils.isEmpty(testMobileNo)) {
                        this.activity.runLoginWithToken(testMobileNo);
                    } else {
                        this.activity.runLoginWithToken(this.phoneNo);
                    }
                }
            } else if (num.intValue() == 211) {
                Toast.makeText(this.activity, R.string.c_msg_send_sms_error_211, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.activity, R.string.c_text_send_failed_title, Toast.LENGTH_SHORT).show();
            }
        } else if ("bind_account".equals(this.activity.mBindType)) {
            // For -1111 the number field is refocused and resend re-enabled, with no message.
            if (num.intValue() == -1111) {
                this.activity.mMobileNo.requestFocus();
                this.activity.mResendText.setEnabled(true);
                return;
            }
            if (num.intValue() == 0) {
                this.activity.gotoVerifyPhone();
                Toast.makeText(this.activity, R.string.c_text_send_success_title, Toast.LENGTH_SHORT).show();
            } else if (num.intValue() == 211) {
                Toast.makeText(this.activity, R.string.c_msg_send_sms_error_211, Toast.LENGTH_SHORT).show();
            } else if (num.intValue() == 102) {
                this.activity.mMobileNo.requestFocus();
                AppUtils.showToastWithContext(this.activity, R.string.c_msg_error_phone, this.activity.getApplicationContext(), 0);
            } else if (num.intValue() != 110 && num.intValue() != 112) {
                if (num.intValue() == 202) {
                    this.activity.mMobileNo.requestFocus();
                    AppUtils.showToastWithContext(this.activity, R.string.c_msg_error_phone, this.activity.getApplicationContext(), 0);
                } else if (num.intValue() == -101) {
                    // For -101, trace 101008 is logged and a dialog is shown. Its positive button
                    // opens contact support through the logging listener, and cancel just closes
                    // it.
                    LogAgent2.trace(101008);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                    builder.setTitle(R.string.cc_661_binding_phone_error_title);
                    builder.setMessage(R.string.cc_661_binding_phone_error_msg);
                    builder.setNegativeButton(R.string.cancle_button, null);
                    AppUtils.showDialogPositive(builder, R.string.contact_support, new ContactSupportLogListener(this));
                } else if (num.intValue() == 0) {
                    this.activity.mUIHandler.sendMessage(this.activity.mUIHandler.obtainMessage(22, 1, 0, this.activity.mMobile));
                } else {
                    Toast.makeText(this.activity, R.string.c_text_send_failed_title, Toast.LENGTH_SHORT).show();
                }
            }
        } else if ("change_account_mobile".equals(this.activity.mBindType)) {
            if (num.intValue() == -1111) {
                this.activity.mMobileNo.requestFocus();
                this.activity.mResendText.setEnabled(true);
                return;
            }
            if (num.intValue() == 0) {
                // A success result here must be a SendVcodeResult, because it is cast directly.
                this.activity.mToken = ((TianShuAPI.SendVcodeResult) obj).verifyToken;
                this.activity.gotoVerifyPhone();
                Toast.makeText(this.activity, R.string.c_text_send_success_title, Toast.LENGTH_SHORT).show();
            } else if (num.intValue() == 211) {
                Toast.makeText(this.activity, R.string.c_msg_send_sms_error_211, Toast.LENGTH_SHORT).show();
            } else if (num.intValue() == 102) {
                this.activity.mMobileNo.requestFocus();
                // Uses a plain toast, where the bind branch uses AppUtils.showToastWithContext for
                // the same codes.
                Toast.makeText(this.activity, R.string.c_msg_error_phone, Toast.LENGTH_SHORT).show();
            } else if (num.intValue() != 110 && num.intValue() != 112) {
                if (num.intValue() == 202) {
                    this.activity.mMobileNo.requestFocus();
                    Toast.makeText(this.activity, R.string.c_msg_error_phone, Toast.LENGTH_SHORT).show();
                } else if (num.intValue() == -101) {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(this.activity);
                    builder2.setTitle(R.string.cc_661_binding_phone_error_title);
                    builder2.setMessage(R.string.cc_661_binding_phone_error_msg);
                    builder2.setNegativeButton(R.string.cancle_button, null);
                    AppUtils.showDialogPositive(builder2, R.string.contact_support, new ContactSupportListener(this));
                } else if (num.intValue() == 0) {
                    this.activity.mUIHandler.sendMessage(this.activity.mUIHandler.obtainMessage(22, 1, 0, this.activity.mMobile));
                } else {
                    Toast.makeText(this.activity, R.string.c_text_send_failed_title, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
