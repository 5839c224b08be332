/*
 * Verifies a phone number by SMS and then binds it to the account. The number and its phoneIso
 * come in through the intent. There are two routes to a token. In the first, the user types the
 * code sent by SendBindSmsTask and VerifySmsCodeTask exchanges it for smsToken. In the second,
 * available only in CN with a ready SIM, the user taps the edit-message button, which queries an
 * SMS number into regionCode and marks a check that CheckSmsTokenTask runs on the next onStart.
 * Both routes end in BindAccountTask, whose success posts message 1001 to BindResultHandler. A
 * 60-second ResendCountDownTimer gates the resend button.
 */
package com.pelrofen.camcard.mycard;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tsapp.sync.AccountTasks;
import com.pelrofen.util.executor.AppExecutors;

import org.json.JSONObject;

import androidx.appcompat.app.AlertDialog;
import ui.progress.ProgressDialog2;
import app.util.AppUtils;

public class CheckBindMobileAccountActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Shared with ResendCountDownTimer, which sets its enabled state and countdown text on every
     * tick and at the finish.
     */
    Button resendButton;


    /**
     * Number being bound. It is read by the tasks, by BindResultHandler for the returned result,
     * and by the poll-failure message.
     */
    String phone;
    /**
     * Sent to the server calls and parsed with Integer.valueOf during resend validation.
     */
    private String phoneIso;
    /**
     * Written on worker threads by VerifySmsCodeTask or CheckSmsTokenTask. BindAccountTask, which
     * starts only after one of those tasks returns 0, sends it to the server.
     */
    private String smsToken;

    /**
     * Set by the edit-message button and cleared in onStart, so each tap leads to at most one
     * poll.
     */
    private boolean pendingSmsCheck = false;

    /**
     * startCountDown cancels the previous timer before starting a new one; back, menu items and
     * onDestroy also cancel it.
     */
    CountDownTimer countDownTimer;

    /**
     * BindAccountTask's success path posts message 1001 here, and the handler sets the result and
     * finishes the activity.
     */
    Handler resultHandler = new BindResultHandler(this);

    /**
     * Disables resend at once rather than waiting for the first tick, then replaces any running
     * timer with a 60-second one that ticks each second.
     */
    private void startCountDown() {
        resendButton.setEnabled(false);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new ResendCountDownTimer(CheckBindMobileAccountActivity.this, 60000, 1000).start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops tick callbacks as soon as the user goes back; onDestroy cancels again, which has
        // no effect on a timer that is already cancelled.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regisiter_resend_btn:
            {
                // Checked first, so an offline tap neither sends a code nor starts the cooldown.
                if (!Util.isNetworkAvailable(this)) {
                    AppUtils.showToastWithContext(this, R.string.c_global_toast_network_error, this, Toast.LENGTH_LONG);
                    return;
                }
                boolean isPhoneValid = false;
                try {
                    // Integer.valueOf throws on a null or non-numeric phoneIso; the catch leaves
                    // isPhoneValid false, so the error text is shown.
                    isPhoneValid = Util.isValidPhone(phone, Integer.valueOf(phoneIso));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (isPhoneValid) {
                    LogAgent2.onEvent(5238);
                    new SendBindSmsTask(this).executeOnExecutor(AppExecutors.getExecutor(), phone);
                    // The cooldown starts before the send result is known; a successful send
                    // restarts it in SendBindSmsTask.onPostExecute.
                    startCountDown();
                } else {
                    AppUtils.setErrorText(this, R.string.c_msg_error_phone, (EditText) findViewById(R.id.register_validate_input));
                }
            }
            break;
            case R.id.regisiter_check_btn: {
                // Logged before the network check, so offline taps are counted too.
                LogAgent2.onEvent(5237);
                if (!Util.isNetworkAvailable(this)) {
                    AppUtils.showToastWithContext(this, R.string.c_global_toast_network_error, this, Toast.LENGTH_LONG);
                    return;
                }
                EditText editText = (EditText) findViewById(R.id.register_validate_input);
                String smsCode = AppUtils.getTrimmedText(editText);
                // An empty code is rejected locally without a server call.
                if (!TextUtils.isEmpty(smsCode)) {
                    VerifySmsCodeTask verifySmsCodeTask = new VerifySmsCodeTask();
                    verifySmsCodeTask.execute(smsCode);
                } else {
                    AppUtils.setErrorText(this, R.string.c_msg_error_validate_number, editText);
                }
            }
            break;
            case R.id.edit_msg_btn:
                // Set before the query starts, so the next onStart polls for the token whether or
                // not the query has returned.
                pendingSmsCheck = true;

                AccountTasks.QuerySmsNumberTask task = new AccountTasks.QuerySmsNumberTask(this);
                // The callback stores the query result as regionCode, which the poll-failure
                // dialog later shows.
                task.setCallback(new CheckBindCallback(this));
                task.execute();
              break;
        }
    }


    /**
     * Filled by CheckBindCallback and used only as the second format argument of the poll-failure
     * message.
     */
    String regionCode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_bind_account_mobile);
        Intent intent = getIntent();
        if (intent != null) {
            // Both values stay null when the intent lacks them.
            phone = intent.getStringExtra("intent_phone");
            phoneIso = intent.getStringExtra("intent_phoneiso");
       }

        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = Util.getCountryCode(this);
        boolean hasSimCard = tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        // The SMS route is offered only when the country code is CN and the SIM is ready.
        // Otherwise the button, tip and separator are hidden and the button gets no listener.
        if (!iso.equals("CN") || !hasSimCard) {
            findViewById(R.id.edit_msg_btn).setVisibility(View.GONE);
            findViewById(R.id.edit_msg_tip).setVisibility(View.GONE);
            findViewById(R.id.edit_msg_or).setVisibility(View.GONE);
        } else {
            findViewById(R.id.edit_msg_btn).setOnClickListener(this);
        }

        Button checkBtn = (Button) findViewById(R.id.regisiter_check_btn);
        checkBtn.setOnClickListener(this);
        EditText editText = (EditText) findViewById(R.id.register_validate_input);
        // The check button is enabled only while a code is typed.
        editText.addTextChangedListener(new ButtonEnableWatcher(checkBtn));

        resendButton = (Button) findViewById(R.id.regisiter_resend_btn);
        resendButton.setOnClickListener(this);
        // Resend stays disabled for the first 60 seconds after the screen opens.
        startCountDown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The timer is cancelled for any menu item, not only home.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // returning from the SMS app: check whether the binding SMS has arrived
        if (pendingSmsCheck) {
            // Cleared before the task starts, so a later onStart does not poll again.
            pendingSmsCheck = false;
            // bind_account is the same type string used when sending and verifying the code.
            new CheckSmsTokenTask(this).execute(phone, "bind_account");
        }
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Binds the phone using smsToken and returns 0 on success or the TianShuException error code.
     * Its non-cancelable progress dialog blocks input until the result arrives.
     */
    class BindAccountTask extends AsyncTask<String, Object, Integer> {
        private Context context;
        private ProgressDialog2 progressDialog;

        public BindAccountTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog2(context);
            progressDialog.setMessage(getString(R.string.c_text_binding));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                TianShuAPI.bindMobile(smsToken, phone);
            } catch (TianShuException e) {
                e.printStackTrace();
                return e.getErrorCode();
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result == 0) {
                Message message = resultHandler.obtainMessage();
                message.what = 1001;
                message.sendToTarget();
            } else if (result == 213 || result == 214) {
                int errorTextId = result == 213 ? R.string.c_text_start_bind_failed_other_email : R.string.c_text_start_bind_failed_already_email;
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                AppUtils.showDialogThreeButtons(dialogBuilder, R.string.c_title_start_bind_failed, errorTextId, R.string.mycard_first_time_iknow, null);

            } else {
                Toast.makeText(context, R.string.c_title_start_bind_failed, Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Exchanges the typed code for smsToken and starts BindAccountTask on 0. Codes 102, 107 and
     * 211 get their own toasts, and any other code shows nothing.
     */
    class VerifySmsCodeTask extends AsyncTask<String, Object, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            String smsCode = params[0];
            int retV = 0;
            try {
                // The assignment is skipped when the call throws, so smsToken keeps its previous
                // value in that case.
                smsToken = TianShuAPI.verifySmsVcode(phoneIso, phone, "bind_account", smsCode);
                Util.d("CheckBindMobileAccountActivity", "mSMSToken received=" + !TextUtils.isEmpty(smsToken));
            } catch (TianShuException e) {
                e.printStackTrace();
                retV = e.getErrorCode();
            }
            return retV;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == 0) {
                new BindAccountTask(CheckBindMobileAccountActivity.this).execute();
            } else if (result == 102) {
                Toast.makeText(CheckBindMobileAccountActivity.this, R.string.c_msg_error_phone, Toast.LENGTH_LONG).show();
            } else if (result == 107) {
                Toast.makeText(CheckBindMobileAccountActivity.this, R.string.c_msg_error_validate_number, Toast.LENGTH_LONG).show();
            } else if (result == 211) {
                Toast.makeText(CheckBindMobileAccountActivity.this, R.string.c_msg_send_sms_error_211, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Checks whether the mobile is already in use before sending a code. The code is sent only
     * when the lookup throws error 201. A returned lookup with revision above 0 yields -101, and
     * every other outcome yields 202. Example: the lookup throws 201 and the send then throws 211,
     * so 211 is returned and its toast is shown.
     */
    class SendBindSmsTask extends AsyncTask<String, Object, Integer> {
        private Context context;
        /**
         * Shadows the activity's phone; it is set from the task parameter on the worker thread.
         */
        String phone;

        public SendBindSmsTask(Context context) {
            this.context = context;
        }

        @Override
        protected Integer doInBackground(String... param) {
            int code = 0;
            phone = param[0];
            TianShuAPI.QueryKeyResult ret = null;

            try {
                ret = TianShuAPI.queryFolderByField("mobile", phone);
            } catch (TianShuException e) {
                e.printStackTrace();
                code = e.getErrorCode();
            }
            if (ret != null && ret.getRevision() > 0) {
                return -101;	//already bind
            }

            if (code == 201) {
                try {
                    String machineCode = Util.getDeviceId();
                    String token = ((BcrApplication) getApplication()).getClientAppId();
                    TianShuAPI.sendSmsVcode(phoneIso, phone, "bind_account", machineCode, token);
                } catch (TianShuException e) {
                    e.printStackTrace();
                    return e.getErrorCode();
                }
            } else {
                return  202;	//failed
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            if (resultCode == 0) {
                // Restarts a full 60-second cooldown, replacing the one begun at the tap.
                startCountDown();
            } else if (resultCode == 211) {
                Toast.makeText(context, R.string.c_msg_send_sms_error_211, Toast.LENGTH_LONG).show();
            } else if (resultCode == -101) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                AppUtils.showDialogThreeButtons(dialogBuilder, R.string.c_title_start_bind_failed, R.string.c_account_mobile_already_bond, R.string.mycard_first_time_iknow, null);

            } else {
                Toast.makeText(context, R.string.c_title_start_bind_failed, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Polls the server for the sms_token of a number and type, up to three times. It returns 0
     * when a token is found and -1 on failure or timeout. It returns -2 when the progress dialog
     * is not showing at the start of an attempt.
     */
    class CheckSmsTokenTask extends AsyncTask<String, Object, Integer> {

        private Context context = null;
        private ProgressDialog2 progressDialog = null;

        public CheckSmsTokenTask(Context context) {
            this.context = context;
        }

        @Override
        protected Integer doInBackground(String ... param) {
            String number = param[0];
            String type = param[1];
            // Attempts run at about 0, 10 and 20 seconds plus request time, with no sleep after
            // the third.
            for (int i = 0; i < 3; i++) {
                if (progressDialog == null || !progressDialog.isShowing()){
                    return -2;
                }

                try {
                    JSONObject result = TianShuAPI.querySms(number, type);

                    // optString does not throw when the key is absent, and TextUtils.isEmpty
                    // treats that result as not yet received.
                    smsToken = result.optString("sms_token");
                    if (!TextUtils.isEmpty(smsToken)) {
                        LogAgent2.onEvent(5209);
                        return 0;
                    }
                } catch (TianShuException e) {
                    e.printStackTrace();
                    // Only error 211 is retried; any other server error ends polling with -1.
                    if (e.getErrorCode() != 211) {
                        return -1;
                    }
                }
                if (i != 2) {
                    try {
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            LogAgent2.onEvent(5210);
            return -1;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog2(context);
            progressDialog.setMessage(getString(R.string.c_text_check_sms_mobile));
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer errCode) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // -2 matches neither branch, so polling that stops with the dialog gone ends without a
            // message.
            if (errCode == 0) {
                BindAccountTask loginTask = new BindAccountTask(context);
                loginTask.execute();
            } else if (errCode == -1) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setTitle(R.string.c_text_tips);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setMessage(getString(R.string.c_error_check_sms_mobile_failed, phone, regionCode));
                dialogBuilder.setPositiveButton(R.string.button_ok, null);
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
        }
    }
}
