/*
 * Binds a new email address or phone number to the account. The choice is made by intentType: 0
 * means email, any other value means phone. onCreate reads the intent extras and may prefill the
 * phone field from the user's own card with a value not already in the passed bind list. onClick
 * validates the input and starts work off the main thread. Email work runs on plain threads that
 * post results to the handler: what 1 carries an error code in arg1 and the email in obj, and what
 * 2 carries a Bundle on success. Phone work runs in PhoneBindTask, which ends the activity with
 * RESULT_OK and the phone extras once an SMS code has been sent.
 */
package com.pelrofen.camcard.mycard;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.entity.AccountBindEntity;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.payment.view.PaymentProgressDialog;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.account.AccountBindableData;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tsapp.RegisterAccountActivity;
import com.pelrofen.vcard.TextUtils;

import app.util.AppUtils;

import java.util.ArrayList;

public class BindNewAccountActivity extends ActionBarActivity implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText emailEdit;
    private String phoneNumber;
    EditText passwordEdit;
    private CheckBox showPasswordCheck;

    TextView countryCodeView;
    PaymentProgressDialog progressDialog;
    /**
     * Forced back to false in onCreate unless both AUTH_ID and AUTH_THIRD extras are non-empty.
     */
    private boolean needSetPassword = false;
    int intentType = 0;
    boolean fromEnterprise = false;
    String oldData = null;
    boolean changeBind = false;
    String thirdAuthType = null;
    private String thirdEmail = null;
    String authId = null;
    /**
     * An email equal to this value skips the -102 result in the email runnables; onResume resets
     * it to empty so each resume checks again.
     */
    String checkedAccount = "";

    /**
     * Holds the numeric dialling code as a string; the phone checks parse it with Integer.valueOf.
     */
    String countryCode;

    Handler handler = new BindNewAccountHandler(this);


    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.bindnewaccount_start_bind:
                // The network is checked before any validation, so an offline tap never shows
                // field errors.
                if (!Util.isNetworkAvailable(this)) {
                    Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_LONG).show();
                    return;
                }

                String deviceId = Util.getDeviceId();
                String pwd = AppUtils.getTrimmedText(passwordEdit);
                String email;
                if (intentType == 0) {
                    //邮箱绑定
                    email = AppUtils.getTrimmedText(emailEdit);
                    if (!Util.isValidEmail(email)) {
                        emailEdit.requestFocus();
                        AppUtils.setErrorText(this, R.string.email_format_wrong, emailEdit);
                    } else {
                        // The password is validated only when one must be set, that is, for a
                        // third-party first bind.
                        if (needSetPassword && !Util.isValidPassword(pwd)) {
                            passwordEdit.requestFocus();
                            AppUtils.setErrorText(this, R.string.pwd_format_wrong, passwordEdit);
                        } else {
                            // A new dialog is created on every valid tap and kept in the field; it
                            // cannot be cancelled by the user.
                            progressDialog = new PaymentProgressDialog(this);
                            progressDialog.setCancelable(false);
                            if (!progressDialog.isShowing()) {
                                progressDialog.show();
                            }
                            // Picks the email runnable. A first bind with a password runs
                            // BindAccountRunnable. A plain bind sends a bind email. A change-bind
                            // sends a change code against oldData.
                            if (needSetPassword) {
                                new Thread(new BindAccountRunnable(email, pwd, deviceId)).start();
                            } else if (!changeBind) {
                                new Thread(new SendBindEmailRunnable(email, deviceId)).start();
                            } else {
                                new Thread(new ChangeEmailRunnable(email, oldData, deviceId)).start();
                            }
                        }
                    }
                } else {
                    if (needSetPassword && !Util.isValidPassword(pwd)) {
                        passwordEdit.requestFocus();
                        AppUtils.setErrorText(this, R.string.pwd_format_wrong, passwordEdit);
                    }
                    //手机号码绑定
                    String number = AppUtils.getTrimmedText(phoneEdit);
                    boolean validPhone = false;

                    try {
                        // A null or non-numeric countryCode makes Integer.valueOf throw; the
                        // exception is caught, validPhone stays false, and the phone error is
                        // shown.
                        validPhone = Util.isValidPhone(number,Integer.valueOf(countryCode));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (validPhone) {
                        // The second Integer.valueOf is reached only after the first parse
                        // succeeded. The task receives the number as formatted by
                        // Util.formatMobileEntity, not the raw input.
                        if (!needSetPassword) {
                            phoneNumber = Util.formatMobileEntity(this, number,Integer.valueOf(countryCode)).mData;
                            new PhoneBindTask(this).execute(phoneNumber);
                        }

                    } else {
                        phoneEdit.requestFocus();
                        AppUtils.setErrorText(this, R.string.c_msg_error_phone, phoneEdit);
                    }
                }

                break;
            case R.id.bindnewaccount_countrycode:
                // The dialog opens on the current code, and the selection comes back through
                // BindCountryCodeListener.
                RegisterAccountActivity.CountryCodeDialogFragment codeDialogFragment = RegisterAccountActivity.CountryCodeDialogFragment.
                        newInstance(countryCode);
                codeDialogFragment.setListener(new BindCountryCodeListener(this));
                codeDialogFragment.show(getSupportFragmentManager(), "BindNewAccountActivity_countryCode");
                break;
            default:
                break;
        }
    }

    /**
     * Checks whether the phone number is already bound, and sends an SMS code if it is free. Its
     * own progress dialog shadows the activity's field and is shown in onPreExecute and dismissed
     * in onPostExecute.
     */
    class PhoneBindTask extends AsyncTask {

        private Context context;

        String phone;

        private PaymentProgressDialog progressDialog;

        public PhoneBindTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Result codes: -101 means the number is held by another folder, 0 means the SMS was
            // sent, 202 is the fallback, and any other value is a server error code.
            int result = 0;
            phone = (String) params[0];
            TianShuAPI.QueryKeyResult queryResult = null;
            try {
                queryResult = TianShuAPI.queryFolderByField("mobile", phone);
            } catch (TianShuException e) {
                e.printStackTrace();
                result = e.getErrorCode();
            }
            // A revision above zero means another folder holds this mobile number. Only error code
            // 201 from the query leads on to sending an SMS. A query with no exception but no
            // positive revision, or any other error code, ends as 202.
            if (queryResult != null && queryResult.getRevision() > 0) {
                return -101;
            } else if (result == 201) {
                // the number is not registered yet: send the verification code
                result = 0;
                try {
                    String deviceId = Util.getDeviceId();
                    String clientAppId = ((BcrApplication) getApplication())
                            .getClientAppId();
                    // Uses the activity's current countryCode field, so a later change in the
                    // picker would affect a task still running.
                    TianShuAPI.sendSmsVcode(
                            countryCode, phone, "bind_account",
                            deviceId, clientAppId);
                } catch (TianShuException ex) {
                    ex.printStackTrace();
                    result = ex.getErrorCode();
                }
            } else {
                result = 202;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is always a boxed Integer from doInBackground. Codes not listed below
            // only dismiss the progress dialog.
            int resultInt = (Integer) result;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (resultInt == 0) {
                // On success the caller receives the bind type, the formatted phone number and the
                // country code, and the activity closes.
                Intent intent = new Intent();
                intent.putExtra("intent_type", intentType);
                intent.putExtra("intent_phone", phoneNumber);
                intent.putExtra("intent_phoneiso", countryCode);
                setResult(RESULT_OK, intent);
                finish();
            } else if (resultInt == 211) {
                Toast.makeText(context, R.string.c_msg_send_sms_error_211,
                        Toast.LENGTH_SHORT).show();
            } else if (resultInt == 102) {
                phoneEdit.requestFocus();
                AppUtils.setErrorText(BindNewAccountActivity.this, R.string.c_msg_error_phone, phoneEdit);
            } else if (resultInt == 202) {
                phoneEdit.requestFocus();
                AppUtils.setErrorText(BindNewAccountActivity.this, R.string.c_sign_msg_mobile_registered, phoneEdit);
            } else if (resultInt == -101) {//手机号被其他人使用
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                AppUtils.showDialogThreeButtons(builder,
                        R.string.c_title_start_bind_failed,
                        R.string.cc_62_mobile_register_by_others,
                        R.string.mycard_first_time_iknow, null);
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new PaymentProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindnewaccount);
        Intent intent = getIntent();
        // Stays null when the extra is missing; the duplicate check below then treats every card
        // value as new.
        ArrayList<AccountBindEntity> accountList = null;
        if (intent != null) {
            intentType = intent.getIntExtra("intent_type", 0);
            accountList = (ArrayList<AccountBindEntity>) intent
                    .getSerializableExtra("intent_bindList");
            fromEnterprise = intent.getBooleanExtra("intent_is_from_enterprise",
                    false);
            oldData = intent.getStringExtra("intent_old_data");
            changeBind = intent.getBooleanExtra("intent_is_change_bind", false);
            needSetPassword = intent.getBooleanExtra("need_set_password", false);
            thirdAuthType = intent.getStringExtra("AUTH_THIRD");
            authId = intent.getStringExtra("AUTH_ID");
            thirdEmail=intent.getStringExtra("THIRD_EMAIL");
            //如果没有thirdAuthType或authId,说明不是第三方授权绑定的邮箱；不需要设置密码
            if(TextUtils.isEmpty(authId)||
                    TextUtils.isEmpty(thirdAuthType)){
                needSetPassword=false;
            }
        }

        String number = null;
        // Looks on the user's own card for a data1 value not yet in accountList. The selection
        // uses contact_id and content_mimetype: value 5 for email, or value 2 with data2 in 2 or
        // 17 for phone. The first unmatched row wins; for example, with a@x already bound and rows
        // a@x then b@y, number becomes b@y. If every row matches, number stays null. Enterprise
        // callers get an empty string instead.
        if (!fromEnterprise) {
            long contactId = Util.getMyCardId(this);
            Cursor cursor = null;
            if (intentType == 0) {
                StringBuilder ssqlBuilder = AppUtils.buildLongString("contact_id=", contactId,
                        " and ", "content_mimetype");
                cursor = getContentResolver()
                        .query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                                new String[]{"data1"},
                                AppUtils.appendStringInt(ssqlBuilder, "=", 5), null, null);
            } else {
                StringBuilder ssqlBuilder = AppUtils.buildLongString("contact_id=", contactId,
                        " and ", "content_mimetype");
                ssqlBuilder.append("=").append(2)
                        .append(" and ").append("data2");
                AppUtils.appendMixedInts(ssqlBuilder, " IN(", 2, "," ,
                        17);

                cursor = getContentResolver()
                        .query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                                new String[]{"data1"},
                                ssqlBuilder.append(")").toString(), null, null);
            }

            // The cursor is closed once scanning ends, whether a value was found or not.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String data = cursor.getString(0);
                    boolean isExistAccount = false;
                    if (accountList != null) {
                        for (int i = 0; i < accountList.size(); i++) {
                            String accountData = accountList.get(i).data;
                            if (!android.text.TextUtils.isEmpty(accountData)
                                    && accountData.equals(data)) {
                                isExistAccount = true;
                                break;
                            }
                        }
                    }
                    if (!isExistAccount) {
                        number = data;
                        break;
                    }
                }
                cursor.close();
            }
        } else {
            number = "";
        }

        phoneEdit = (EditText) findViewById(R.id.bindnewaccount_phone);
        emailEdit = (EditText) findViewById(R.id.bindnewaccount_email);
        passwordEdit = (EditText) findViewById(R.id.bindnewaccount_password);
        showPasswordCheck = (CheckBox) findViewById(R.id.checkBox_show_pwd);
        // The password row is shown only when a password must be set.
        findViewById(R.id.phone_check_layout)
                .setVisibility((needSetPassword) ? View.VISIBLE : View.GONE);
        showPasswordCheck.setOnCheckedChangeListener(new PasswordVisibilityListener(this));
        // Only the phone branch uses number. The email field is prefilled only from a valid
        // THIRD_EMAIL extra.
        if (intentType == 0) {
            findViewById(R.id.bindnewaccount_phone_layout).setVisibility(
                    View.GONE);
            if (!changeBind) {
                setTitle(R.string.c_title_bind_email);
                if (!android.text.TextUtils.isEmpty(thirdEmail)&&Util.isValidEmail(thirdEmail)){
                    emailEdit.setText(thirdEmail);
                } else {
                    emailEdit.setHint(R.string.email);
                }
            } else {
                setTitle(R.string.cc_base_1_6_change_email);
                emailEdit.setHint(R.string.cc_vip_2_5_change_bind_mail);
            }
        } else {
            setTitle(R.string.a_title_add_phone);
            emailEdit.setVisibility(View.GONE);
            countryCodeView = (TextView) findViewById(R.id.bindnewaccount_countrycode);
            countryCodeView.setOnClickListener(this);
            // The country code and local number come from parsing the card value. When parsing
            // yields no local part, the raw value is shown.
            SelectEmailOrMobileEntity contact = Util.getMobileEntity(this, number);
            countryCode = contact.mCountryCode.getCode();
            StringBuilder countryCodeBuilder = AppUtils.newBuilderOf("");
            AppUtils.setTextFromBuilder(countryCodeBuilder, countryCode,
                    countryCodeView);
            if(!android.text.TextUtils.isEmpty(contact.mData)){
                phoneEdit.setText(contact.mData);
            }else{
                phoneEdit.setText(number);
            }
        }
        findViewById(R.id.bindnewaccount_start_bind).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume, so the email duplicate-service check runs again after
        // returning to this screen.
        checkedAccount = "";
        super.onResume();
    }

    /**
     * Used when a third-party login binds its first email with a new password. A failure in the
     * bindability check or in the code send is reported as what 1 with the server error code.
     */
    private class BindAccountRunnable implements Runnable {
        private String email = null;
        private String deviceId = null;
        private String pwd;

        public BindAccountRunnable(String email, String pwd, String deviceId) {
            this.email = email;
            this.pwd = pwd;
            this.deviceId = deviceId;
        }

        @Override
        public void run() {
            try {
                TianShuAPI.checkFirstBindable(null, email,
                        thirdAuthType, authId
                );
                // Sent with the second auth token and the chosen password. The returned postal
                // number travels with the email and a first_bind_email flag in the success bundle.
                String postalNum = TianShuAPI.sendFirstBindEmailVcode(email,
                        deviceId, thirdAuthType, authId, TianShuAPI.getToken2(),pwd);
                Bundle bundle = new Bundle();
                bundle.putString("emailPostal", postalNum);
                bundle.putString("email", email);
                bundle.putBoolean("first_bind_email", true);

                handler.sendMessage(handler.obtainMessage(2, bundle));
            } catch (TianShuException e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1, e.getErrorCode(),
                        0, email));
            }
        }

    }

    /**
     * Checks that the new email is free, then asks for a change-account verification code tied to
     * oldData.
     */
    private class ChangeEmailRunnable implements Runnable {
        private String email = null;
        private String deviceId = null;
        private String oldData;

        public ChangeEmailRunnable(String email, String oldData, String deviceId) {
            this.email = email;
            this.oldData = oldData;
            this.deviceId = deviceId;
        }

        @Override
        public void run() {
            try {
                AccountBindableData data = TianShuAPI.checkBindable(null, email);
                Util.d("BindNewAccountActivity", "AccountBindableData" + data.toString());
                // A ret value of 1 is reported as -101. A ret value of 0 with has_cs equal to "1"
                // is reported as -102, unless this email already equals checkedAccount.
                if (data.ret == 1) {
                    handler.sendMessage(handler.obtainMessage(1, -101, 0, email));
                } else if (data.ret == 0 && data.data != null && "1".equals(data.data.has_cs)
                        && !checkedAccount.equals(email)) {
                    handler.sendMessage(handler.obtainMessage(1, -102, 0, email));
                } else {
                    String vcodeToken = TianShuAPI.sendChangeAccountVcode(email, deviceId, oldData, "email", null);
                    // An empty token from the server is reported as error -1 instead of success.
                    if (!android.text.TextUtils.isEmpty(vcodeToken)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("vCodeToken", vcodeToken);
                        bundle.putString("email", email);
                        handler.sendMessage(handler.obtainMessage(2, bundle));
                    } else {
                        handler.sendMessage(handler.obtainMessage(1, -1, 0, email));
                    }

                }
            } catch (TianShuException e) {
                e.printStackTrace();
                Util.d("BindNewAccountActivity", "ChangeBindEmailRunnable checkAccountBindableNew发生异常");
                handler.sendMessage(handler.obtainMessage(1, e.getErrorCode(), 0, email));
            }
        }

    }

    /**
     * Same bindability checks as ChangeEmailRunnable, then sends a plain bind email and reports
     * its postal number in the success bundle.
     */
    private class SendBindEmailRunnable implements Runnable {
        private String email;
        private String deviceId;

        public SendBindEmailRunnable(String email, String deviceId) {
            this.email = email;
            this.deviceId = deviceId;
        }

        @Override
        public void run() {
            try {
                AccountBindableData data = TianShuAPI.checkBindable(null, email);
                Util.d("BindNewAccountActivity", "AccountBindableData" + data.toString());
                if (data.ret == 1) {
                    handler.sendMessage(handler.obtainMessage(1, -101, 0, email));
                } else if (data.ret == 0 && data.data != null && "1".equals(data.data.has_cs)
                        && !checkedAccount.equals(email)) {
                    handler.sendMessage(handler.obtainMessage(1, -102, 0, email));
                } else {
                    String postalNum = TianShuAPI.sendBindEmail(email, deviceId);
                    Bundle bundle = new Bundle();
                    bundle.putString("emailPostal", postalNum);
                    bundle.putString("email", email);
                    handler.sendMessage(handler.obtainMessage(2, bundle));
                }
            } catch (TianShuException e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1, e.getErrorCode(), 0, email));
                Util.d("BindNewAccountActivity", "SendBindEmailRunnable checkAccountBindableNew发生异常");
            }

        }
    }
}
