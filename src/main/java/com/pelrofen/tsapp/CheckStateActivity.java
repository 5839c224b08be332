/*
 * Confirms a mail address after a mail registration or a password-reset mail. There are two
 * routes. The user can type the code from the mail (VerifyCodeTask), or, while registering, a poll
 * thread started in onResume checks whether the mail's link was opened. Either route ends with
 * message 1001 on the handler and then onValidateFinished, which logs in or opens the login
 * screen. A 60-second countdown on a Timer locks the resend button, and ResendTask restarts it
 * before sending the mail again.
 */
package com.pelrofen.tsapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.LoginAccountFragment;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

import java.util.Timer;

import log.Log2;
import log.Logger;

/**
 * Waits for the mail address to be confirmed after a mail registration ("intent_is_register") or a
 * password-reset mail. The code from the mail is typed in, or, while registering, the state is
 * polled until the link in the mail was opened; then the account logs in. The mail named on the
 * page opens its mailbox ("intent_email_postal").
 */
public class CheckStateActivity extends ActionBarActivity implements View.OnClickListener {
    Logger logger = Log2.getLogger("CheckStateActivity");
    /**
     * Receives message 1001 when the address is confirmed. The background tasks post to it rather
     * than touching the flow directly.
     */
    Handler handler = new CheckStateHandler(this);
    Timer countdownTimer;
    /**
     * Seconds left before resend is allowed. startCountdown sets it back to 60 each time.
     */
    int countdownSeconds = 60;
    /**
     * Once true, the back key leaves without the quit dialog and onResume starts no new poll.
     */
    boolean validateFinished = false;
    boolean isRegister;
    /**
     * onResume starts a poll thread only while this is false. onPause and onValidateFinished clear
     * it.
     */
    boolean isAutoChecking = false;
    boolean finishWhenDone;
    String email;
    String loginAccount;
    Button resendButton;
    TextView errorTipView;
    private String password;
    private String firstName;
    private String lastName;
    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_check_state);
        Intent intent = getIntent();
        isRegister = intent.getBooleanExtra("CheckStateActivity.intent_is_register", false);
        email = intent.getStringExtra("CheckStateActivity.intent_email");
        password = intent.getStringExtra("CheckStateActivity.intent_password");
        firstName = intent.getStringExtra("CheckStateActivity.intent_firstname");
        lastName = intent.getStringExtra("CheckStateActivity.intent_lastname");
        finishWhenDone = intent.getBooleanExtra("CheckStateActivity.intent_im_chat", false);
        // The account to log in with is the mail address itself.
        loginAccount = email;

        // The mail links to its mailbox's web page (the address the server named, else the mail's domain).
        String postal = intent.getStringExtra("CheckStateActivity.intent_email_postal");
        if (postal == null && email != null) {
            postal = "http://" + email.substring(email.indexOf("@") + 1);
        }
        TextView hint = (TextView) findViewById(R.id.check_state_hint);
        // The mail address is shown as an HTML link to the mailbox page, inside the register or
        // reset text.
        hint.setText(Html.fromHtml(getString(isRegister ? R.string.c_text_check_state_register
                : R.string.c_text_check_state_find_pwd, "<a href='" + postal + "'>" + email + "</a>")));
        // Without this movement method the link would be displayed but could not be tapped.
        hint.setMovementMethod(LinkMovementMethod.getInstance());
        codeEdit = (EditText) findViewById(R.id.check_state_code);
        Button submit = (Button) findViewById(R.id.check_state_submit);
        errorTipView = (TextView) findViewById(R.id.check_state_error_tip);
        resendButton = (Button) findViewById(R.id.check_state_resend);
        errorTipView.setVisibility(View.INVISIBLE);
        // Submit starts disabled. CheckStateTextWatcher is handed the code field and this button.
        submit.setEnabled(false);
        codeEdit.addTextChangedListener(new CheckStateTextWatcher(this, codeEdit, submit));
        submit.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        // The mail was just sent, so resend is locked from the start.
        startCountdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling runs only for a registration that is still unconfirmed and only when no poll
        // flag is set.
        if (isRegister && !validateFinished && !isAutoChecking) {
            isAutoChecking = true;
            new Thread(new EmailStatePollTask(this)).start();
        }
    }

    @Override
    protected void onPause() {
        isAutoChecking = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown ticks, which would otherwise keep running for a destroyed activity.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    void startCountdown() {
        // Cancelling the old timer first keeps a single countdown ticking. The new one fires at
        // once and then every 1000 ms.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownSeconds = 60;
        resendButton.setEnabled(false);
        countdownTimer = new Timer();
        countdownTimer.schedule(new CheckStateCountdownTask(this), 0, 1000);
    }

    @Override
    public void onClick(View view) {
        // Both buttons need the network, so neither task starts while offline.
        if (!Util.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_LONG).show();
            return;
        }
        if (view.getId() == R.id.check_state_submit) {
            // The code is trimmed, so spaces copied along with it from the mail do not spoil it.
            new VerifyCodeTask(this).execute(codeEdit.getText().toString().trim());
        } else if (view.getId() == R.id.check_state_resend) {
            new ResendTask(this).execute();
        }
    }

    /**
     * The address is confirmed: a registration logs in with the address and password, a
     * password reset goes on to the login screen.
     */
    void onValidateFinished() {
        isAutoChecking = false;
        // Only a registration that still has its password can log in directly. A reset, or a
        // registration without a password, opens the login screen with the address filled in, and
        // this screen finishes.
        if (isRegister && !TextUtils.isEmpty(password)) {
            LoginAccountFragment.startLoginTask(this, email, password, new FirstLaunchGuideCallback(this));
        } else {
            Intent intent = new Intent(this, LoginAccountActivity.class);
            intent.putExtra("extra_login_email", email);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Before validation the user must confirm leaving through the dialog.
        if (validateFinished) {
            super.onBackPressed();
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.c_text_tips)
                .setMessage(R.string.c_msg_quit_check_state)
                .setPositiveButton(R.string.ok_button, new CheckStateExitListener(this))
                .setNegativeButton(R.string.cancle_button, new DialogCancelListener(this)).create().show();
    }

    /** Checks the code of the mail; a right code ends the validation (message 1001). */
    static class VerifyCodeTask extends AsyncTask<String, Void, Integer> {
        final CheckStateActivity activity;

        VerifyCodeTask(CheckStateActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Integer doInBackground(String... codes) {
            try {
                String token = TianShuAPI.verifyEmailVcode(activity.email, codes[0]);
                // The server returning an empty token counts as failure (-1), the same as a wrong
                // code.
                return TextUtils.isEmpty(token) ? -1 : 0;
            } catch (TianShuException e) {
                e.printStackTrace();
                // The server's error code becomes the result, so onPostExecute shows the error
                // tip.
                return e.getErrorCode();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Only 0 confirms the address. Every other result shows the same wrong-code tip.
            if (result == 0) {
                activity.handler.obtainMessage(1001, 0, 0).sendToTarget();
            } else {
                activity.errorTipView.setText(R.string.c_msg_error_validate_number);
                activity.errorTipView.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Sends the registration or password-reset mail again. */
    static class ResendTask extends AsyncTask<Void, Void, Integer> {
        final CheckStateActivity activity;

        ResendTask(CheckStateActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // This runs on the UI thread before sending, so the button is locked at once, even if
            // the send then fails.
            activity.startCountdown();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // A registration's mail is sent again by registering again with the stored
                // address, password and names.
                if (activity.isRegister) {
                    TianShuAPI.registerByEmail(activity.email, activity.password, activity.firstName,
                            activity.lastName, Util.getLocaleString(), null, null, BcrApplication.clientAppId, null);
                } else {
                    TianShuAPI.resetPasswordByEmail(activity.email, Util.getLocaleString());
                }
                return 0;
            } catch (TianShuException e) {
                e.printStackTrace();
                return e.getErrorCode();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Only reports whether the send worked. The countdown has already restarted either
            // way.
            Toast.makeText(activity, result == 0 ? R.string.c_text_send_success_title
                    : R.string.c_text_send_failed_title, Toast.LENGTH_SHORT).show();
        }
    }
}
