/*
 * Runs the screen where a user types the code mailed to an email address, in one of three modes
 * read from intent extras in onCreate: a third-party first bind, a plain bind, or a change of the
 * bound email. The activate button starts the AsyncTask for the current mode, which verifies the
 * code through TianShuAPI off the UI thread and then either finishes with a RESULT_OK intent or
 * shows an error. The resend button starts the Runnable for that mode on a new thread, and the
 * Runnable posts its outcome to the shared handler. The shared vcodeToken comes from the intent,
 * may be replaced by a resend, and is read by the verify tasks when the button is clicked.
 * onCreate disables resending and starts a 30-second ResendCodeTimer, and each onResume in the
 * plain and change modes starts a status-check thread.
 */
package com.pelrofen.camcard.mycard;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.thirdpartlogin.OauthLoginHelper;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.account.AccountBindableData;
import com.pelrofen.tianshu.account.FirstBindVerifyBindData;
import com.pelrofen.tianshu.account.VerifyChangeBindData;
import com.pelrofen.tianshu.exception.TianShuException;
import androidx.appcompat.app.AlertDialog;
import app.util.AppUtils;
import ui.progress.ProgressDialog2;

public class CheckBindEmailAccountActivity
        extends ActionBarActivity implements View.OnClickListener {

    /**
     * Passed to both button listeners of the leave dialog built by showLeaveDialog.
     */
    interface LeaveCallback {
        public void onConfirm();
        public void onCancel();
    }

    /**
     * Link target for the address shown in the title; when the intent gives none, onCreate builds
     * it from the address's domain.
     */
    private String emailPostalUrl = null;
    String email = null;
    Button resendButton;
    ProgressDialog2 progressDialog;
    boolean isVerifying = false;

    /**
     * When true, both back and the home button open the leave dialog instead of leaving directly.
     */
    boolean isFromEnterprise = false;
    /**
     * Only ever set to true, by QueryAccountsTask on its background thread when the queried
     * account has an empty main_email; nothing here resets it.
     */
    boolean hasNoMainEmail = false;
    /**
     * Paired with the typed code when verifying in first-bind and change-bind modes. It starts
     * from the intent and is overwritten by the change-bind and third-party resend runnables.
     * Plain bind never reads it.
     */
    String vcodeToken = null;
    
    /**
     * In change-bind mode, sent with each resend request and passed as the fourth parameter to
     * ChangeBindEmailTask, which returns it in the result intent.
     */
    String oldData = null;
    boolean isChangeBind = false;
    /**
     * Only the first-bind flag and the extras below are used by ResendThirdPartEmailRunnable and
     * FirstBindEmailTask.
     */
    private boolean isFirstBindEmail = false;
    private String password = null;
    private String thirdPartId = null;
    private String authId = null;

    public static int maxRetryCount = 4;
    CountDownTimer countDownTimer;
    String resendText;

    /**
     * Null check lets this run before any timer exists, as on the first startCountDown call.
     */
    final void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * The old timer is cancelled before the new one is assigned, so repeated calls never leave two
     * timers running. 30 * 1000 and 1 * 1000 give a 30-second run with one-second ticks.
     */
    final void startCountDown() {
        resendText = getString(R.string.c_btn_verify_email_resend);
        resendButton.setEnabled(false);
        cancelCountDown();
        countDownTimer = new ResendCodeTimer(this, 30 * 1000, 1 * 1000).start();
    }

    @Override
    public void onBackPressed() {
        // In enterprise mode leaving is left to the dialog and the timer keeps running. Otherwise
        // default back handling runs first and the timer is then cancelled.
        if (isFromEnterprise) {
            showLeaveDialog(new BindEmailDialogListener(this));
        } else {
            super.onBackPressed();
            cancelCountDown();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activate_btn) {
            // Only activation checks the network; resend starts its thread without this check.
            if (!Util.isNetworkAvailable(CheckBindEmailAccountActivity.this)) {
                Toast.makeText(CheckBindEmailAccountActivity.this, R.string.c_global_toast_network_error,
                        Toast.LENGTH_LONG).show();
            } else {
                EditText vcodeEditText = (EditText) findViewById(R.id.vcode_edittext);
                // First-bind is tested before change-bind, so if both flags are set the first-bind
                // path wins. Plain bind sends only the address and the code.
                if(isFirstBindEmail){
                    new FirstBindEmailTask(CheckBindEmailAccountActivity.this).execute(email,
                            AppUtils.getTrimmedText(vcodeEditText), vcodeToken);
                }else if (!isChangeBind) {
                    new QueryAccountsTask(CheckBindEmailAccountActivity.this)
                            .execute(email, AppUtils.getTrimmedText(vcodeEditText));
                } else {
                    new ChangeBindEmailTask(CheckBindEmailAccountActivity.this)
                            .execute(email, AppUtils.getTrimmedText(vcodeEditText), vcodeToken, oldData);
                }
            }
        } else if (id == R.id.resend_btn) {
            // Used by the plain and change-bind resends; the first-bind resend takes its nonce
            // from ColorResolver instead.
            String nonce = Util.getNonce();
            if(isFirstBindEmail){
                Thread resendThirdEmailThread = new Thread(new ResendThirdPartEmailRunnable(email, ColorResolver.getNonce(), password));
                resendThirdEmailThread.start();
            }else if (!isChangeBind) {
                Thread resendThread = new Thread(new ResendBindEmailRunnable(email, nonce));
                resendThread.start();
            } else {
                Thread resendThread = new Thread(new ResendChangeBindEmailRunnable(email, oldData, nonce));
                resendThread.start();
            }
            // The dialog is built once, made non-cancelable, and reused by later resends. The
            // isShowing check stops a second show when resend is clicked again while it is still
            // up.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog2(this);
                progressDialog.setCancelable(false);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_bind_account_email);

        Intent intent = getIntent();
        // Every field keeps its default when there is no intent, which leaves email null and skips
        // the URL derivation below.
        if (intent != null) {
            emailPostalUrl = intent.getStringExtra("intent_email_postal");
            email = intent.getStringExtra("intent_email");
            isFromEnterprise = intent.getBooleanExtra("intent_is_from_enterprise", false);
            vcodeToken = intent.getStringExtra("intent_vcode_token");
            oldData = intent.getStringExtra("intent_old_data");
            isChangeBind = intent.getBooleanExtra("intent_is_change_bind", false);
            if (isChangeBind) {
                setTitle(R.string.cc_base_1_6_change_email);
            }
            isFirstBindEmail = intent.getBooleanExtra("first_Bind_Email",false);
            password = intent.getStringExtra("intent_password");
            thirdPartId = intent.getStringExtra("intent_third");
            authId = intent.getStringExtra("intent_auth_id");
        }
        // Without a given mailbox address, link to the web site of the email's domain
        if (emailPostalUrl == null && email != null) {
            int index = email.indexOf("@");
            emailPostalUrl = "http://"
                            + email.substring(index + 1, email.length());
        }

        TextView titleText = (TextView) findViewById(R.id.check_state_title);
        // The address goes into the anchor markup unescaped. Html.fromHtml turns the anchor into a
        // link span, and setMovementMethod is what makes taps on it follow the link.
        titleText.setText(Html.fromHtml(getString(R.string.c_text_check_bind_title_email, 
                "<a href='" + emailPostalUrl + "'>" + email + "</a>")));
        titleText.setMovementMethod(LinkMovementMethod.getInstance());
        Button activateButton = (Button) findViewById(R.id.activate_btn);
        activateButton.setOnClickListener(this);

        EditText vcodeEditText = (EditText) findViewById(R.id.vcode_edittext);
        // ButtonEnableWatcher receives the activate button and is notified on every edit of the
        // code field.
        vcodeEditText.addTextChangedListener(new ButtonEnableWatcher(activateButton));
        resendButton = (Button) findViewById(R.id.resend_btn);
        resendButton.setOnClickListener(this);

        // Resend starts disabled, with the countdown running from the moment the screen is
        // created.
        startCountDown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Returning true consumes the home press while the dialog decides. In other modes the
            // timer is cancelled and the default handling still runs.
            if (isFromEnterprise) {
                showLeaveDialog(new CheckBindEmailActivityCallback(this));
                return true;
            } else {
                cancelCountDown();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so it does not keep running after the activity is gone.
        cancelCountDown();
        super.onDestroy();
    }

    /**
     * True only between onResume and onPause.
     */
    boolean isResumed = false;

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true ;
        // A new check thread starts on every resume: EmailChangeCheckTask in change mode,
        // EmailStateCheckTask in plain mode, none in first-bind mode. Coming back to the screen,
        // for example after following the title link, starts a fresh check.
        if (isChangeBind) {
            new Thread(new EmailChangeCheckTask(this)).start();
        } else if(!isFirstBindEmail) {
            new Thread(new EmailStateCheckTask(this)).start();
        }
    }

    /**
     * Created with the activity and shared by every background path. The runnables post what 1
     * with an error code in arg1 on failure and what 2 after a code is sent. QueryAccountsTask
     * posts what 1001 on successful verification.
     */
    Handler handler = new CheckBindEmailHandler(this);

    /**
     * Plain-bind resend: checks bindability first, then asks the server to mail a new code.
     */
    private class ResendBindEmailRunnable implements Runnable {

        private String email;
        private String nonce;

        public ResendBindEmailRunnable(String email, String nonce) {
            this.email = email;
            this.nonce = nonce;
        }

        @Override
        public void run() {
            try {
                AccountBindableData abd = TianShuAPI.checkBindable(null, email);
                Util.d("CheckBindEmailAccountActivity", "AccountBindableData"+abd.toString());
                // A ret of 1 is reported as what 1 with arg1 -101, a code set here rather than
                // taken from an exception, and no email is sent.
                if(abd.ret == 1){
                    handler.sendMessage(handler.obtainMessage(1, -101, 0));
                    return;
                }
                
                TianShuAPI.sendBindEmail(email, nonce);
                handler.sendMessage(handler.obtainMessage(2));
            } catch (TianShuException e) {
                e.printStackTrace();
                Util.d("CheckBindEmailAccountActivity", " ReSendBindEmailRunnable checkAccountBindableNew发生异常");
                // Server failures arrive as what 1 with the exception's error code in arg1.
                handler.sendMessage(handler.obtainMessage(1, e.getErrorCode(), 0));
            }
        }
    }

    /**
     * Change-bind resend: same bindability check, then requests a new change code for the "email"
     * type along with the old address.
     */
    private class ResendChangeBindEmailRunnable implements Runnable {

        private String email;
        private String oldEmail;
        private String nonce;

        public ResendChangeBindEmailRunnable(String email, String oldEmail, String nonce) {
            this.email = email;
            this.oldEmail = oldEmail;
            this.nonce = nonce;
        }

        @Override
        public void run() {
            try {
                AccountBindableData abd = TianShuAPI.checkBindable(null, email);
                Util.d("CheckBindEmailAccountActivity", "AccountBindableData"+abd.toString());
                if(abd.ret == 1){
                    handler.sendMessage(handler.obtainMessage(1, -101, 0));
                    return;
                }
                
                // A non-empty token replaces the activity's vcodeToken, so the next
                // ChangeBindEmailTask verifies against the new code. An empty token is reported as
                // what 1 with arg1 -1 and leaves the old token in place.
                String vcodeToken = TianShuAPI.sendChangeAccountVcode(email, nonce, oldEmail,
                        "email", null);
                if (!TextUtils.isEmpty(vcodeToken)) {
                    CheckBindEmailAccountActivity.this.vcodeToken = vcodeToken;
                    handler.sendMessage(handler.obtainMessage(2));
                } else {
                    handler.sendMessage(handler.obtainMessage(1, -1, 0));
                }
            } catch (TianShuException e) {
                e.printStackTrace();
                Util.d("CheckBindEmailAccountActivity", "ResendChangeBindEmailRunnable checkAccountBindableNew发生异常");
                handler.sendMessage(handler.obtainMessage(1, e.getErrorCode(), 0));
            }
        }
    }
    
    /**
     * First-bind resend for a third-party account; thirdPartId and authId are read from the
     * activity rather than passed in.
     */
    private class ResendThirdPartEmailRunnable implements Runnable{

        private String email;
        private String nonce;
        private String password;
        
        public ResendThirdPartEmailRunnable(String email, String nonce, String password) {
            this.email = email;
            this.nonce = nonce;
            this.password = password;
        }
        
        @Override
        public void run() {
            try {
                // The return value is not inspected; only a thrown TianShuException stops the
                // send.
                TianShuAPI.checkFirstBindable(email, null, thirdPartId, authId);
                // The token is written straight into the activity's vcodeToken for the next
                // FirstBindEmailTask.
                vcodeToken = TianShuAPI.sendThirdPartBindEmail(email, password, thirdPartId, authId, TianShuAPI.getClientId(), nonce);
                handler.sendMessage(handler.obtainMessage(2));
            } catch (TianShuException e) {
                e.printStackTrace();
                // Unlike the other resends, this failure message also carries the email as obj.
                handler.sendMessage(handler.obtainMessage(1, e.getErrorCode(), 0, email));
            }
            
        }
        
    }

    /**
     * The positive button and the single cancel button each get their own listener, and both
     * listeners receive the same callback.
     */
    private void showLeaveDialog(final LeaveCallback callback) {
        AlertDialog.Builder dialogBuilder = AppUtils.createAlertBuilderWithMessage(
                this, R.string.c_text_tips, R.string.c_msg_bind_enterprise_email_quit);
        dialogBuilder.setPositiveButton(R.string.alert_dialog_ok, new ConfirmBindEmailListener(this, callback));
        AppUtils.showDialogSingleButton(dialogBuilder, R.string.cancle_button,
                new CancelBindEmailListener(this, callback));
    }

    /**
     * Plain-bind verification. The params are the email then the code. The result is 0 on success
     * or the TianShuException error code, and onPostExecute maps it to the UI.
     */
    class QueryAccountsTask extends AsyncTask {
        private ProgressDialog2 pBar;
        private Context mContext;

        public QueryAccountsTask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            String email = (String) params[0];
            String vcode = (String) params[1];

            try {
                // The account query runs before verification; if it throws, verifyEmailVcode is
                // skipped and that error code is returned.
                TianShuAPI.QueriedUserInfo userInfo = TianShuAPI.queryUserInfo("get_accounts");
                if (userInfo != null && TextUtils.isEmpty(userInfo.main_email)) {
                    hasNoMainEmail = true;
                }
                TianShuAPI.verifyEmailVcode(email, vcode);
                return 0;
            } catch (TianShuException e) {
                e.printStackTrace();
                return e.getErrorCode();
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the non-cancelable dialog covers the
            // whole request.
            pBar = new ProgressDialog2(mContext);
            pBar.setMessage(getString(R.string.c_text_binding));
            pBar.setCancelable(false);
            pBar.show();
        }

        @Override
        protected void onPostExecute(Object result) {
            Integer errorCode = (Integer) result;
            if (pBar != null && pBar.isShowing()) {
                pBar.dismiss();
            }
            // Nothing is shown once the activity is finishing. Success does not finish the screen
            // here; it is handed to the handler as what 1001.
            if (!isFinishing()) {
                if (errorCode == 0) {
                    Message message = handler.obtainMessage();
                    message.what = 1001;
                    message.sendToTarget();
                } else if (errorCode == 107) {
                    Toast.makeText(mContext, R.string.c_msg_error_validate_number, Toast.LENGTH_LONG).show();
                } else if (errorCode == 213 ||
                        errorCode == 214) {
                    int strId;
                    // 213 picks c_text_start_bind_failed_other_email and 214 picks
                    // c_text_start_bind_failed_already_email, both under the same title.
                    if (errorCode == 213) {
                        strId = R.string.c_text_start_bind_failed_other_email;
                    } else {
                        strId = R.string.c_text_start_bind_failed_already_email;
                    }
                    // Any exception from building or showing the dialog is printed and swallowed,
                    // so the result handling never crashes the activity.
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(R.string.c_title_start_bind_failed);
                        builder.setMessage(strId);
                        builder.setPositiveButton(R.string.mycard_first_time_iknow, null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, R.string.c_title_start_bind_failed,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    /**
     * First-bind verification. The params are email, code and vcodeToken. The result is a
     * FirstBindVerifyBindData whose ret selects the UI outcome.
     */
    class FirstBindEmailTask extends AsyncTask {
        private ProgressDialog2 pBar;
        private Context mContext;
        private String email;
        private String oldData;

        public FirstBindEmailTask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            email = (String) params[0];
            String vcode = (String) params[1];
            String vcodeToken = (String) params[2];

            // Built up front so a thrown exception still yields an object to carry ret and err. If
            // verifyFirstBind returns null without throwing, null is returned and onPostExecute
            // shows the generic failure toast.
            FirstBindVerifyBindData response = new FirstBindVerifyBindData(null);
            try {
                // The first step exchanges the code and vcodeToken for vtoken under purpose
                // "thirdpart_first_bind_email"; vtoken then completes the bind. If the first step
                // throws, the second never runs.
                String vtoken = TianShuAPI.verifyEmailSmsVcode(email,
                        "thirdpart_first_bind_email", vcode,
                        vcodeToken);
                response = TianShuAPI.verifyFirstBind(vtoken, email, "email");
                if(response != null){
                   // Stores the new user id, account and password through OauthLoginHelper on the
                   // background thread, before the UI hears of success.
                   OauthLoginHelper.saveCryptoPassword(mContext, response.new_user_id, response.account, response.password);
                }
                
            } catch (TianShuException e) {
                // The error code and message go to the log and into the response, whose ret and
                // err drive the switch in onPostExecute.
                Util.d("CheckBindEmailAccountActivity", AppUtils.printStackAndBuild(e, "ChangeBindEmailTask errorCode:").append(e.getErrorCode()).append("err:").append(e.getErrorMsg()).toString());
                response.ret = e.getErrorCode();
                response.err = e.getErrorMsg();
            }

            return response;
        }

        @Override
        protected void onPreExecute() {
            pBar = new ProgressDialog2(mContext);
            pBar.setMessage(getString(R.string.c_text_binding));
            pBar.setCancelable(false);
            pBar.show();
        }

        
        @Override
        protected void onPostExecute(Object result) {
            FirstBindVerifyBindData response = (FirstBindVerifyBindData) result;
            if (pBar != null && pBar.isShowing()) {
                pBar.dismiss();
            }
            // The dialog is dismissed first so it never outlives the task, even when the activity
            // is finishing.
            if (isFinishing()) {
                return ;
            }
            if (response == null) {
                Toast.makeText(mContext, R.string.c_title_start_bind_failed, Toast.LENGTH_SHORT).show();
                return ;
            }
            int retNumber = response.ret;
            switch(retNumber){
            case 0:
                // Success shows a toast, returns the address under "intent_DATA" with intent_type
                // 0, and closes the screen.
                Toast.makeText(mContext, R.string.c_bind_success, Toast.LENGTH_SHORT).show();
                Intent data = new Intent();
                data.putExtra("intent_old_data", oldData);
                data.putExtra("intent_DATA", email);
                data.putExtra("intent_type", 0);
                setResult(RESULT_OK, data);
                finish();
                break;
            case 107:
                Toast.makeText(mContext, R.string.c_msg_error_validate_number, Toast.LENGTH_SHORT).show();
                break;
            case 213:
            case 214:
                // Starts with the 214 text; 213 overrides it below.
                int strId= R.string.c_text_start_bind_failed_already_email ;
                if(retNumber == 213){
                    strId =  R.string.c_text_start_bind_failed_other_email ;
                }
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.c_title_start_bind_failed);
                    builder.setMessage(strId);
                    builder.setPositiveButton(R.string.mycard_first_time_iknow, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 211 shows c_tips_input_incorrect_count_too_many.
            case 211:
                Toast.makeText(mContext, R.string.c_tips_input_incorrect_count_too_many, Toast.LENGTH_SHORT).show();
                break;
            default:
                // Any other code logs the server's err text and shows the generic failure toast.
                Util.d("CheckBindEmailAccountActivity", response.err);
                Toast.makeText(mContext, R.string.c_title_start_bind_failed, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    /**
     * Change-bind verification. The params are email, code, vcodeToken and the old address, in
     * that order.
     */
    class ChangeBindEmailTask extends AsyncTask {
        private ProgressDialog2 pBar;
        private Context mContext;
        private String email;
        private String oldData;

        public ChangeBindEmailTask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            email = (String) params[0];
            String vcode = (String) params[1];
            String vcodeToken = (String) params[2];
            oldData = (String) params[3];

            VerifyChangeBindData response = new VerifyChangeBindData(null);
            try {
                // The code is exchanged for vtoken under purpose "change_account_email".
                // verifyChangeAccount then moves the account from oldData to the new address for
                // type "email".
                String vtoken = TianShuAPI.verifyEmailSmsVcode(email,
                        "change_account_email", vcode,
                        vcodeToken);
                response = TianShuAPI.verifyChangeAccount(vtoken, email, oldData, "email");

            } catch (TianShuException e) {
                // On failure, ret and err are copied into the pre-built response so onPostExecute
                // takes the matching error branch.
                Util.d("CheckBindEmailAccountActivity", AppUtils.printStackAndBuild(e, "ChangeBindEmailTask errorCode:").append(e.getErrorCode()).append("err:").append(e.getErrorMsg()).toString());
                response.ret = e.getErrorCode();
                response.err = e.getErrorMsg();
            }

            return response;
        }

        @Override
        protected void onPreExecute() {
            pBar = new ProgressDialog2(mContext);
            pBar.setMessage(getString(R.string.c_text_binding));
            pBar.setCancelable(false);
            pBar.show();
        }

        
        @Override
        protected void onPostExecute(Object result) {
            VerifyChangeBindData response = (VerifyChangeBindData) result;
            if (pBar != null && pBar.isShowing()) {
                pBar.dismiss();
            }
            if (isFinishing()) {
                return ;
            }
            int retNumber = response.ret;
            switch(retNumber){
            // Success finishes without a toast and returns RESULT_OK with the old address under
            // "intent_old_data", the new one under "intent_DATA", and intent_type 0.
            case 0:
                Intent data = new Intent();
                data.putExtra("intent_old_data", oldData);
                data.putExtra("intent_DATA", email);
                data.putExtra("intent_type", 0);
                setResult(RESULT_OK, data);
                finish();
                break;
            case 107:
                Toast.makeText(mContext, R.string.c_msg_error_validate_number, Toast.LENGTH_SHORT).show();
                break;
            // Same dialog as the other tasks: the 214 text by default, the 213 text when ret is
            // 213.
            case 213:
            case 214:
                int strId= R.string.c_text_start_bind_failed_already_email ;
                if(retNumber == 213){
                    strId =  R.string.c_text_start_bind_failed_other_email ;
                }
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.c_title_start_bind_failed);
                    builder.setMessage(strId);
                    builder.setPositiveButton(R.string.mycard_first_time_iknow, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 211 shows c_tips_input_incorrect_count_too_many, and any other code logs err and
            // shows the generic failure toast.
            case 211:
                Toast.makeText(mContext, R.string.c_tips_input_incorrect_count_too_many, Toast.LENGTH_SHORT).show();
                break;
            default:
                Util.d("CheckBindEmailAccountActivity", response.err);
                Toast.makeText(mContext, R.string.c_title_start_bind_failed, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
}
