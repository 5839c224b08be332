/*
 * Lets the signed-in user change the account password. onConfirm checks the typed old password
 * against the locally stored one after decrypting it and requires at least six characters for the
 * new one, then runs UpdatePasswordTask on the shared executor. The task shows progress dialog 1,
 * and in the background changes the password on the server, logs in again with the new password
 * and saves it encrypted in the accounts provider. Its integer result, 0, -1 or a server error
 * code, decides in onPostExecute whether the screen closes, an error alert appears or another flow
 * starts.
 */
package com.pelrofen.tsapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.LoginAccountFragment;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.util.executor.AppExecutors;
import com.pelrofen.vcard.TextUtils;
import app.core.security.crypto.PasswordCrypto;

public class ChangePasswordActivity extends BaseActivity {
    EditText oldPasswordBox;
    EditText newPasswordBox;

    class UpdatePasswordTask extends AsyncTask {
        private Context context;

        public UpdatePasswordTask(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            Integer resultCode = 0;

            // onConfirm passes a String[] as the whole varargs array, so params is that array
            // itself and the cast holds; its slots are in onConfirm's order.
            String[] args = (String[])params;

            String email = args[0];
            String oldPwd = args[1];
            String newPwd = args[2];
            String clientId = args[3];
            String clientAppId = args[4];

            try {
                // The user id is read before the change and reused for the new login below.
                String userId = TianShuAPI.getUserInfo().getUserID();
                TianShuAPI.modifyPassword(oldPwd, newPwd, userId);

                String type;
                if(!email.contains("@")) {
                    type = "mobile";
                } else {
                    type = "email";
                }

                // This login runs only if modifyPassword did not throw; a failure in either call
                // skips savePassword and returns the exception's code.
                TianShuAPI.loginByAccount(email, newPwd, "Android-"+ Build.MODEL, clientId, clientAppId, type, userId);
                resultCode = savePassword(email, newPwd);
            } catch (TianShuException e) {
                e.printStackTrace();
                logger.error("ChangePwdTast", e);
                resultCode = e.getErrorCode();
            }

            return resultCode;
        }

        @Override
        protected void onPostExecute(Object result) {
            Integer code = (Integer) result;
            try {
                // dismissDialog throws if dialog 1 was never shown by this activity, so the
                // exception is caught and the result is still handled.
                dismissDialog(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (code == 0) {
                Toast.makeText(ChangePasswordActivity.this.getBaseContext(), R.string.c_changepwd_toast_success, Toast.LENGTH_SHORT).show();
                ChangePasswordActivity.this.finish();
            } else if (code == -1) {
                // saving the new password locally failed, but the server change went through
                Toast.makeText(ChangePasswordActivity.this.getBaseContext(), R.string.c_changepwd_toast_success, Toast.LENGTH_SHORT).show();
                ChangePasswordActivity.this.finish();
            } else if (code == 103) {
                // 103 and 208 have their own texts in getErrorMessage; other codes reach the last
                // branch and, unless listed there, map to the network error text.
                showErrorMessage(getErrorMessage(code));
            } else if (code == 208) {
                showErrorMessage(getErrorMessage(code));
            } else if (code == 206) {
                // 206 sends the user back to the login screen with a change-password action
                // instead of showing an alert.
                Intent intent = new Intent(ChangePasswordActivity.this, LoginAccountActivity.class);
                intent.putExtra("forward", LoginAccountActivity.class);
                intent.setAction("com.pelrofen.camcard.LOGIN_CHANGE_PWD");
                ChangePasswordActivity.this.startActivityForResult(intent, 0);
            } else if (code == 222) {
                // The cast relies on the context given to the task being an Activity, as onConfirm
                // passes this.
                LoginAccountFragment.startLoadingData((Activity) context);
            } else {
                showErrorMessage(getErrorMessage(code));
            }

        }

        @Override
        protected void onPreExecute() {
            showDownloadDialog(getString(R.string.c_changepwd_msg_changing));
        }
    }

    /**
     * Encrypts the password and stores it for the given account.
     *
     * @return 0 if the account row was updated, -1 otherwise
     */
    int savePassword(String email, String pwd) {
        try {
            pwd = PasswordCrypto.encrypt(email, pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ContentValues values = new ContentValues();
        values.put("account_pwd", pwd);
        // Updates only the row whose account_name equals the email, so an account stored under
        // another name updates nothing.
        int updateRes = getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI,
                values, "account_name=?", new String[]{email});
        ((BcrApplication)getApplication()).loadCurrentAccount();
        // Only exactly one updated row counts as success. Zero or several rows give -1, and
        // onPostExecute still reports the server change for -1.
        if(updateRes == 1) {
            return 0;
        } else {
            return -1;
        }
    }

    public void onConfirm(View view) {
        String oldPwd = oldPasswordBox.getText().toString();
        String newPwd = newPasswordBox.getText().toString();
        BcrApplication.AccountState account = ((BcrApplication) getApplication()).getCurrentAccount();
        String enc = account.getPassword();
        String email = account.getEmail();
        String clientId = BcrApplication.clientId;
        String clientAppUid = BcrApplication.clientAppId;

        // With no stored password the old-password check is skipped and whatever was typed is sent
        // as the old password.
        if (!TextUtils.isEmpty(enc)) {
            try {
                enc = PasswordCrypto.decrypt(email, enc);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (android.text.TextUtils.isEmpty(oldPwd) || !oldPwd.equals(enc)) {
                Toast.makeText(this, R.string.c_msg_old_pwd_error, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Length is counted in chars: a five-character password such as abc12 is rejected, abc123
        // passes.
        if (newPwd == null || newPwd.length() < 6) {
            Toast.makeText(this, R.string.pwd_format_wrong, Toast.LENGTH_SHORT).show();
            return;
        }

        // The array order here must match the indices read in doInBackground.
        new UpdatePasswordTask(this).executeOnExecutor(
                AppExecutors.getExecutor(),
                new String[]{email,
                oldPwd,
                newPwd,
                clientId, clientAppUid});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogAgent.action("OS_AccountSync", "change_password", null);
        Util.initActivity(this);
        setContentView(R.layout.change_pwd);
        LogAgent2.logAction(1124);
        oldPasswordBox = (EditText) this.findViewById(R.id.box_old_pwd);
        newPasswordBox = (EditText) this.findViewById(R.id.box_new_pwd);
        CheckBox showPassowrdCheckBox = (CheckBox) this.findViewById(R.id.checkBox_show_pwd);
        showPassowrdCheckBox.setOnCheckedChangeListener(new PasswordVisibilityListener2(this));
    }
}
