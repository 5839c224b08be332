/*
 * Drives the screens that use an SMS code to log in, to bind a mobile number, or to change the
 * bound number; requestType from the intent sets mBindType. sendVerifyCode checks the number and
 * asks for a code. UIHandler then gets message 22, which starts the 30-second resend countdown and
 * the SMS observer, and message 23 on each tick. submitCode sends the typed code to the task for
 * the flow: RegisterAccountTask for binding, ChangeMobileTask or LoginTask. When a third-party
 * login needs a password, BindPasswordCallback sets it after binding.
 */
package com.pelrofen.tsapp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.LoginAccountFragment;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tsapp.message.CamCardPolicy;
import com.pelrofen.tsapp.sync.AccountTasks;

import java.util.Locale;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.cloud.AppConfig;

/**
 * Logs in (or binds / changes the account's mobile) with a code sent to the mobile number.
 * "EXTRA_REQ_WHAT" picks the flow: 3 binds a mobile, 5 changes the bound mobile
 * ("intent_old_data" is the old one), anything else logs in. A successful flow finishes with
 * RESULT_OK.
 */
public class VerifyCodeLoginActivity extends ActionBarActivity implements View.OnClickListener {
    static final String TAG = "VerifyCodeActivity";
    private static final int REQ_PASSWORD_LOGIN = 1;
    /**
     * Matches a run of 4 to 6 digits with no digit on either side. "Code 482913." gives "482913",
     * but "1234567" gives no match, because every 4-6 digit window touches another digit.
     */
    private static final Pattern SMS_CODE = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

    TextView mCountryCode;
    /**
     * The dialling code in digits without "+". sendVerifyCode parses it as an int.
     */
    String mContryCode;
    EditText mMobileNo;
    EditText mTestMobileNo;
    EditText mCode;
    EditText mPasswordInput;
    TextView mResendText;
    View mCantReceiveView;
    Button mSubmitBtn;
    /**
     * The number a code was requested for. submitCode refuses to run while it is empty.
     */
    String mMobile;
    String mToken;
    /**
     * Names the flow and is also passed to the server with the code request. The default is the
     * login flow.
     */
    String mBindType = "register_reset_password";
    int requestType;
    /**
     * Copies of the number and the dialling code, taken at submit time. LoginTask reads
     * countryCode from here.
     */
    String mobile;
    String countryCode;
    boolean mHasSubmitted = false;
    /**
     * Set when the user asks to send an SMS themselves. EditSmsCallback clears it.
     */
    boolean mIsEditSMS = false;
    /**
     * Seconds before the code may be requested again.
     */
    int mResendCount = 30;
    Timer mTimer;
    Handler mUIHandler = new UIHandler(this);
    private String mOldPhone;
    private boolean mNeedSetPassword;
    private ContentObserver mSmsObserver;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_verify_code_login);
        Intent intent = getIntent();
        requestType = intent.getIntExtra("EXTRA_REQ_WHAT", 0);
        if (requestType == 3) {
            mBindType = "bind_account";
        } else if (requestType == 5) {
            mBindType = "change_account_mobile";
            mOldPhone = intent.getStringExtra("intent_old_data");
        }
        // A password is asked for only when the flag is set and both AUTH_ID and AUTH_THIRD are
        // non-empty.
        mNeedSetPassword = intent.getBooleanExtra("need_set_password", false)
                && !TextUtils.isEmpty(intent.getStringExtra("AUTH_ID"))
                && !TextUtils.isEmpty(intent.getStringExtra("AUTH_THIRD"));

        mCountryCode = (TextView) findViewById(R.id.vcode_country_code);
        mMobileNo = (EditText) findViewById(R.id.vcode_mobile);
        mTestMobileNo = (EditText) findViewById(R.id.vcode_test_mobile);
        mCode = (EditText) findViewById(R.id.vcode_code);
        mPasswordInput = (EditText) findViewById(R.id.vcode_password);
        mResendText = (TextView) findViewById(R.id.vcode_get_code);
        mCantReceiveView = findViewById(R.id.vcode_cant_receive);
        mSubmitBtn = (Button) findViewById(R.id.vcode_submit);
        View loginByPassword = findViewById(R.id.vcode_login_by_password);

        // The dialling code for the default locale's region, e.g. region "CN" gives 86 and "+86".
        // libphonenumber returns 0 for a region it does not know.
        mContryCode = String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(Locale.getDefault().getCountry()));
        mCountryCode.setText("+" + mContryCode);
        mCountryCode.setOnClickListener(this);
        mResendText.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        mCantReceiveView.setOnClickListener(this);
        loginByPassword.setOnClickListener(this);
        mMobileNo.addTextChangedListener(new CodeTextWatcher(this));
        mCode.addTextChangedListener(new PhoneTextWatcher(this));
        // Nothing can be sent until a number or a code is typed.
        mResendText.setEnabled(false);
        mSubmitBtn.setEnabled(false);
        mCantReceiveView.setVisibility(View.GONE);
        View passwordLayout = findViewById(R.id.vcode_password_layout);
        passwordLayout.setVisibility(mNeedSetPassword ? View.VISIBLE : View.GONE);
        ((CheckBox) findViewById(R.id.vcode_show_password))
                .setOnCheckedChangeListener(new PasswordVisibilityListener(this));
        // Only the login flow offers the password login instead.
        loginByPassword.setVisibility("register_reset_password".equals(mBindType) ? View.VISIBLE : View.GONE);
        // Only the bind and change flows get their own title. Login keeps the default title.
        if (requestType == 3 || requestType == 5) {
            setTitle(requestType == 5 ? R.string.cc_base_1_6_change_phone : R.string.c_title_bind_mobile);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Posted to the view's queue, so it runs after onCreate has finished building the screen.
        mMobileNo.post(new ShowInputRunnable(this));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.vcode_country_code) {
            RegisterAccountActivity.CountryCodeDialogFragment dialog =
                    RegisterAccountActivity.CountryCodeDialogFragment.newInstance(mContryCode);
            dialog.setListener(new CountryCodeCallback(this));
            dialog.show(getSupportFragmentManager(), "VerifyCodeLoginActivity_countryCode");
        } else if (id == R.id.vcode_get_code) {
            sendVerifyCode();
        } else if (id == R.id.vcode_submit) {
            submitCode();
        } else if (id == R.id.vcode_cant_receive) {
            // Opens an SMS to the carrier's number; EditSmsCallback clears the flag afterwards.
            mIsEditSMS = true;
            AccountTasks.QuerySmsNumberTask task = new AccountTasks.QuerySmsNumberTask(this);
            task.setCallback(new EditSmsCallback(this));
            task.execute();
        } else if (id == R.id.vcode_login_by_password) {
            Intent intent = new Intent(this, LoginAccountActivity.class);
            // The extras are forwarded so the password login sees the same request.
            // onActivityResult passes its success back.
            intent.putExtra("VerifyCodeLoginActivity.Login_from", true);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
            startActivityForResult(intent, REQ_PASSWORD_LOGIN);
        }
    }

    /**
     * Checks the number and asks the server for a code through AccountVerifyRunnable. Returns
     * false when the input was refused.
     */
    boolean sendVerifyCode() {
        String number = mMobileNo.getText().toString().trim();
        boolean valid = false;
        try {
            // A dialling code that does not parse throws, which is caught and leaves the number
            // refused.
            valid = Util.isValidPhone(number, Integer.parseInt(mContryCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!valid) {
            mMobileNo.requestFocus();
            mMobileNo.setError(getString(R.string.c_msg_error_phone));
            return false;
        }
        if (!Util.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_LONG).show();
            return false;
        }
        // Remembered before the request, so submitCode can run as soon as a code arrives.
        mMobile = number;
        // Locked while the request runs, so the code is not requested twice.
        mResendText.setEnabled(false);
        AccountTasks.AccountVerifyRunnable runnable = new AccountTasks.AccountVerifyRunnable(
                (BcrApplication) getApplication(), this, mContryCode, mBindType, mOldPhone, number);
        runnable.setCallback(new VerifyResultCallback(this, number));
        new Thread(runnable).start();
        return true;
    }

    /** Verifies the typed code for the current flow. Returns false when the input was refused. */
    boolean submitCode() {
        String code = mCode.getText().toString().trim();
        // The checks run in order: code, then a requested number, then the password when needed,
        // then the network. The first failure stops with its own error.
        if (TextUtils.isEmpty(code)) {
            mCode.requestFocus();
            mCode.setError(getString(R.string.c_msg_error_validate_number));
            return false;
        }
        if (TextUtils.isEmpty(mMobile)) {
            Toast.makeText(this, R.string.c_msg_get_verify_code_first, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mNeedSetPassword && !Util.isValidPassword(mPasswordInput.getText().toString())) {
            mPasswordInput.requestFocus();
            mPasswordInput.setError(getString(R.string.pwd_format_wrong));
            return false;
        }
        if (!Util.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_LONG).show();
            return false;
        }
        mobile = mMobile;
        countryCode = mContryCode;
        // The flow picks the task. Binding uses RegisterAccountTask with VerifyCodeCallback,
        // changing uses ChangeMobileTask, and logging in uses LoginTask.
        if ("bind_account".equals(mBindType)) {
            AccountTasks.RegisterAccountTask task = new AccountTasks.RegisterAccountTask(this, mContryCode, mMobile, mBindType);
            task.setCallback(new VerifyCodeCallback(this));
            task.execute(code);
        } else if ("change_account_mobile".equals(mBindType)) {
            new ChangeMobileTask(this, mMobile, mOldPhone, mToken).execute(code);
        } else {
            new LoginTask(this, mMobile, mToken).execute(code);
        }
        return true;
    }

    /** The code was accepted; binds the number with the returned sms token. */
    void checkBindStatus(String smsToken) {
        // The bind result first passes BindPasswordCallback, which may set a password, and then
        // reaches BindResultCallback.
        AccountTasks.BindAccountTask task = new AccountTasks.BindAccountTask(this, smsToken, mMobile);
        task.setCallback(new BindPasswordCallback(this, new BindResultCallback(this), smsToken));
        task.execute();
    }

    void showValidateErrorDialog(Activity activity) {
        new AlertDialog.Builder(activity).setTitle(R.string.a_dialog_title_error)
                .setMessage(R.string.c_msg_error_validate_number)
                .setPositiveButton(R.string.ok_button, new CancelDialogListener(this)).create().show();
    }

    /** The code was sent: starts the resend countdown and moves to the code field. */
    void gotoVerifyPhone() {
        // Reached on message 22, once the code has been sent.
        startCountdown();
        mCode.requestFocus();
        registerSmsObserver();
    }

    /** Remembers the account the sent code belongs to, and logs in at once if a code is there. */
    void runLoginWithToken(String account) {
        mMobile = account;
        // If a code is already typed in, for example filled from an SMS, it is submitted without
        // waiting for the button.
        if (!TextUtils.isEmpty(mCode.getText().toString().trim())) {
            submitCode();
        }
    }

    void startCountdown() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        // The first tick runs at once and the rest follow every 1000 ms. Each tick is meant to end
        // in message 23 and updateResendText.
        mResendCount = 30;
        mResendText.setEnabled(false);
        mTimer = new Timer();
        mTimer.schedule(new ResendCountdownTask(this), 0, 1000);
    }

    /**
     * Stops the countdown and unlocks resend, but only if a number is typed.
     */
    void resetCountdown() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mResendCount = 30;
        mResendText.setText(R.string.cc_659_get_verification);
        mResendText.setEnabled(!TextUtils.isEmpty(mMobileNo.getText().toString()));
    }

    void updateResendText() {
        // With 12 seconds left the text shows the countdown and stays disabled. At 0 resend
        // unlocks, and outside the international version the "can't receive" link appears.
        if (mResendCount > 0) {
            mResendText.setText(getString(R.string.cc_659_get_verification_countdown, mResendCount));
            mResendText.setEnabled(false);
        } else {
            mResendText.setText(R.string.cc_659_get_verification);
            mResendText.setEnabled(!TextUtils.isEmpty(mMobileNo.getText().toString()));
            if (!AppConfig.getInstance().isInternationalVersion()) {
                mCantReceiveView.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Fills the code field from an incoming SMS, only when SMS reading is granted. */
    void registerSmsObserver() {
        // Registers at most one observer. Without READ_SMS nothing is read and the code must be
        // typed.
        if (mSmsObserver != null || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Giving mUIHandler makes onChange run on the main looper, so readCodeFromSms can set the
        // code field.
        mSmsObserver = new ContentObserver(mUIHandler) {
            @Override
            public void onChange(boolean selfChange) {
                readCodeFromSms();
            }
        };
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, mSmsObserver);
    }

    void unregisterSmsObserver() {
        if (mSmsObserver != null) {
            getContentResolver().unregisterContentObserver(mSmsObserver);
            // Cleared so a later registerSmsObserver can register again.
            mSmsObserver = null;
        }
    }

    private void readCodeFromSms() {
        Cursor cursor = null;
        try {
            // Sorted newest first, so moveToFirst gives the latest message, and only its body is
            // read.
            cursor = getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"body"},
                    null, null, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                Matcher matcher = SMS_CODE.matcher(cursor.getString(0));
                // Only the first 4-6 digit run of the newest SMS is used. With no match the field
                // is left as it is.
                if (matcher.find()) {
                    mCode.setText(matcher.group(1));
                    mCode.setSelection(mCode.getText().length());
                }
            }
        } catch (Exception e) {
            // A provider that refuses or fails leaves the field untouched instead of closing the
            // screen.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful password login ends this screen with the same result and data.
        if (requestCode == REQ_PASSWORD_LOGIN && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Unregistered here so the content resolver does not keep calling a destroyed activity.
        unregisterSmsObserver();
        super.onDestroy();
    }

    static class UIHandler extends Handler {
        final VerifyCodeLoginActivity activity;

        UIHandler(VerifyCodeLoginActivity activity) {
            // Bound to the main looper, so messages sent from timer or worker threads are handled
            // on the UI thread.
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // 23 is a countdown tick and 22 means the code was sent. Other messages are ignored.
            if (msg.what == 23) {
                activity.updateResendText();
            } else if (msg.what == 22) {
                activity.gotoVerifyPhone();
            }
        }
    }

    /**
     * Sets the password a third-party account asked for once the number is bound, then hands the
     * bind result on.
     */
    static class BindPasswordCallback implements AccountTasks.ResultCallback {
        final VerifyCodeLoginActivity activity;
        final AccountTasks.ResultCallback next;
        final String smsToken;

        BindPasswordCallback(VerifyCodeLoginActivity activity, AccountTasks.ResultCallback next, String smsToken) {
            this.activity = activity;
            this.next = next;
            this.smsToken = smsToken;
        }

        @Override
        public void onResult(Integer state, Object result) {
            // After a successful bind with a password required, the password is read on the
            // callback's thread and set on a new thread. next then gets 0 or the server's error
            // code, with null as the result. Any other state goes to next unchanged.
            if (state == 0 && activity.mNeedSetPassword) {
                final String password = activity.mPasswordInput.getText().toString();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int ret = 0;
                        try {
                            TianShuAPI.setPasswordBySms(smsToken, password);
                        } catch (TianShuException e) {
                            e.printStackTrace();
                            ret = e.getErrorCode();
                        }
                        AccountTasks.postResult(next, ret, null);
                    }
                }).start();
                return;
            }
            next.onResult(state, result);
        }
    }

    /** Moves the account to the new mobile number with the change-account token. */
    static class ChangeMobileTask extends AsyncTask<String, Void, Integer> {
        final VerifyCodeLoginActivity activity;
        final String account;
        final String oldAccount;
        final String vcodeToken;

        ChangeMobileTask(VerifyCodeLoginActivity activity, String account, String oldAccount, String vcodeToken) {
            this.activity = activity;
            this.account = account;
            this.oldAccount = oldAccount;
            this.vcodeToken = vcodeToken;
        }

        @Override
        protected Integer doInBackground(String... codes) {
            try {
                // Two steps: the code and vcodeToken buy a verify token, which then moves the
                // account from oldAccount to account. A failure in either step returns its error
                // code.
                String verifyToken = TianShuAPI.verifyEmailSmsVcode(account, "change_account", codes[0], vcodeToken);
                TianShuAPI.verifyChangeAccount(verifyToken, account, oldAccount, "mobile");
                return 0;
            } catch (TianShuException e) {
                e.printStackTrace();
                return e.getErrorCode();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // 107 shows the wrong-code dialog, 0 returns the new and old numbers to the caller,
            // and any other code goes to BindResultCallback.
            if (result == 107) {
                activity.showValidateErrorDialog(activity);
            } else if (result == 0) {
                // the account's bound number screen reads the new and the old number
                activity.setResult(RESULT_OK, new Intent().putExtra("intent_type", 1)
                        .putExtra("intent_DATA", account).putExtra("intent_old_data", oldAccount));
                activity.finish();
            } else {
                new BindResultCallback(activity).onResult(result, null);
            }
        }
    }

    /** Logs in with the verify token of the sent code and the typed code. */
    static class LoginTask extends AsyncTask<String, Void, Integer> {
        final VerifyCodeLoginActivity activity;
        final Context context;
        final String mobile;
        final String verifyToken;
        String userId;

        LoginTask(VerifyCodeLoginActivity activity, String mobile, String verifyToken) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.mobile = mobile;
            this.verifyToken = verifyToken;
        }

        @Override
        protected Integer doInBackground(String... codes) {
            try {
                TianShuAPI.ResetResult response = TianShuAPI.verifyCodeLogin(mobile, activity.countryCode, codes[0],
                        verifyToken, "Android-" + Build.MODEL, BcrApplication.clientId, BcrApplication.clientAppId, null);
                // A non-zero error code from the server is returned as it is. A null response or a
                // status other than "1" leaves userId null and gives -1.
                if (response != null && response.errorCode != 0) {
                    return response.errorCode;
                }
                userId = response != null && "1".equals(response.status) ? TianShuAPI.getUserInfo().getUserID() : null;
                if (TextUtils.isEmpty(userId)) {
                    return -1;
                }
                // The account is saved and its refresh token stored before the follow-up threads
                // start, and onLoginSuccess runs after them.
                com.pelrofen.camcard.capture.LoginAccountFragment.saveLoginAccount(context, userId, mobile, null);
                TianShuAPI.getUserInfo().setRefreshToken(response.refreshToken, response.refreshExpire);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // the password token signs the account in again for the sync and the backups
                if (!TextUtils.isEmpty(response.getTokenPwd())) {
                    // Stored under a key per user id, so each account keeps its own password
                    // token.
                    prefs.edit().putString(userId + "_VERIFY_VCODE_TOKEN_PWD", response.getTokenPwd()).commit();
                    ((BcrApplication) context).getCurrentAccount().setTokenPwd(response.getTokenPwd());
                }
                prefs.edit().putString("KEY_ACCOUNT_NAME", mobile).commit();
                new Thread(new SaveLinkedEmailTask(this, prefs)).start();
                new Thread(new UploadFirstLaunchInfoTask(this)).start();
                new Thread(new VerifyCodeSendTask(activity, mobile)).start();
                LoginAccountFragment.onLoginSuccess(activity, null);
                // -1 resets the last sync time for this login.
                CamCardPolicy.setLastSyncTime(context, -1L);
                return 0;
            } catch (TianShuException e) {
                e.printStackTrace();
                return e.getErrorCode();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The screen may have been closed while the login ran, so the result is dropped then.
            if (activity.isFinishing()) {
                return;
            }
            if (result == 0) {
                // Only a successful login is remembered as the last account. 107 shows the
                // wrong-code dialog and other codes a failure toast.
                Util.saveLoginAccount(mobile);
                activity.setResult(RESULT_OK);
                activity.finish();
            } else if (result == 107) {
                activity.showValidateErrorDialog(activity);
            } else {
                Toast.makeText(activity, R.string.login_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
