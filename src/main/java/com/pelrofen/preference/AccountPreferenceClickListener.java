/*
 * Handles the confirm button of AccountPreference's immediate-bind dialog. It reads that
 * preference's entry, context and bind list. Type 0 starts the email binding screen and type 1
 * starts the code verification screen, both with request code requestBindAccount; any other type
 * starts nothing.
 */
package com.pelrofen.preference;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.camcard.mycard.BindNewAccountActivity;
import com.pelrofen.tsapp.VerifyCodeLoginActivity;
import com.pelrofen.vcard.TextUtils;

class AccountPreferenceClickListener implements DialogInterface.OnClickListener {

    final AccountPreference preference;

    AccountPreferenceClickListener(AccountPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Missing third-party auth data only prints a message; the flow below continues either
        // way.
        if (preference.bindEntity.isNeedSetPassword && (TextUtils.isEmpty(preference.bindEntity.auth_id)
                || TextUtils.isEmpty(preference.bindEntity.third))) {
            System.out.println("第三方授权信息缺失");
        }
        if (preference.bindEntity.type == 0) {
            // 邮箱
            Intent intent = new Intent(preference.context, BindNewAccountActivity.class);
            intent.putExtra("intent_type", 0);
            intent.putExtra("intent_bindList", preference.bindList);
            // Auth extras are attached only when both auth_id and third are non-empty; the email
            // flow also passes the third-party email.
            if (!TextUtils.isEmpty(preference.bindEntity.auth_id) && !TextUtils.isEmpty(preference.bindEntity.third)) {
                intent.putExtra("need_set_password", preference.bindEntity.isNeedSetPassword);
                intent.putExtra("AUTH_ID", preference.bindEntity.auth_id);
                intent.putExtra("AUTH_THIRD", preference.bindEntity.third);
                intent.putExtra("THIRD_EMAIL", preference.bindEntity.thirdPartEmail);
            }
            ((Activity) preference.context).startActivityForResult(intent, AccountPreference.requestBindAccount);

        } else if (1 == preference.bindEntity.type) {
            Intent intent = new Intent(preference.context, VerifyCodeLoginActivity.class);
            // EXTRA_REQ_WHAT is fixed at 3, and this path passes no bind list.
            intent.putExtra("EXTRA_REQ_WHAT", 3);
            if (!TextUtils.isEmpty(preference.bindEntity.auth_id) && !TextUtils.isEmpty(preference.bindEntity.third)) {
                intent.putExtra("need_set_password", preference.bindEntity.isNeedSetPassword);
                intent.putExtra("AUTH_ID", preference.bindEntity.auth_id);
                intent.putExtra("AUTH_THIRD", preference.bindEntity.third);
            }
            ((Activity) preference.context).startActivityForResult(intent, AccountPreference.requestBindAccount);
        }
    }
}
