/*
 * Drives the screen where a user types a six-digit code sent to a phone or email, with verifyType
 * from the arguments picking one of four flows: 17 logs in with the code, 18 registers, 19 checks
 * an email code and 20 checks a code to reset a password. Results come back through callback
 * objects and the VerifyHandler, which share this fragment's package-private fields such as
 * verifyToken, progressDialog and the countdown state. setupView starts a 30-second resend
 * countdown driven by a Timer, and onDestroyView cancels it. The inner VerifyLoginTask performs
 * the code login and the setup that follows it.
 */
package com.pelrofen.camcard.login;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ui.progress.ProgressDialog2;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.ReportLogActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexchange.CardExchangeUtil;
import com.pelrofen.camcard.capture.LoginAccountFragment;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.isshare.ShareUtil;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.UserInfo;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tmpmsg.robot.RobotMessageUtil;
import com.pelrofen.tsapp.message.CamCardPolicy;
import com.pelrofen.tsapp.sync.task.EmailVerifyCodeTask;
import com.pelrofen.tsapp.sync.task.GetVerifyTokenTask;
import com.pelrofen.tsapp.sync.AccountTasks;
import com.pelrofen.tsapp.sync.task.VerifyCodeTask;
import com.pelrofen.util.executor.AppExecutors;
import com.pelrofen.view.verifyedittext.VerifyCodeView;
import com.pelrofen.view.verifyedittext.VerifyEditHelper;

import java.util.Timer;

public class VerifyFragment extends Fragment implements VerifyEditHelper.InputListener, LoginHelper.ResultCallback {

    /**
     * Log tag also used by the callback classes of this package.
     */
    final String tag = VerifyFragment.class.getSimpleName();
    ProgressDialog2 progressDialog;
    TextView resendText;
    TextView countdownText;
    TextView cannotReceiveText;
    /**
     * Seconds left before the resend link returns; reset to 30 by startCountdown and read by the
     * handler on each tick.
     */
    int countdownSeconds = 30;

    String account;
    String isoCode;
    /**
     * Token sent with code checks; replaced from the arguments or whenever a callback or a resend
     * brings a new one.
     */
    String verifyToken;
    private TextView accountText;
    VerifyCodeView codeView;
    /**
     * Only one Timer is kept; startCountdown cancels the old one before replacing it.
     */
    Timer timer;
    private TextView emailHintText;
    private boolean finishOnSuccess = false;
    /**
     * Selects the flow: 17 and 20 are phone based, 18 and 19 email based, and any other value
     * makes code entry do nothing.
     */
    int verifyType = 0;
    /**
     * Created with the fragment, so it uses the Looper of the thread that constructs the fragment.
     */
    Handler handler = new VerifyHandler(this);
    /**
     * Read by the countdown tick to decide whether to show the cannot-receive link.
     */
    int failedAttempts = 0;

    boolean isEmailRegister = false;
    /**
     * Guards the registration-success message so its steps run only once.
     */
    boolean specialMarketShown = false;

    private View rootView;
    /**
     * True only between onResume and onPause of an email registration.
     */
    boolean resumed = false;
    boolean hasCodeInput;
    String password;

    /**
     * Receives the registration result and posts it to the UI thread.
     */
    private AccountTasks.ResultCallback registerCallback = new UiCallback(this);

    AccountTasks.ResultCallback resendCallback = new VerifyResultCallback(this);

    /**
     * Page name for analytics events, chosen from verifyType in onCreateView; stays empty for
     * other types.
     */
    String logPageName = "";

    // clears the cached registration input and signs in with the registered account
    static void onRegisterSuccess(VerifyFragment fragment) {
        // commit writes the removals synchronously, so the cached registration input is gone
        // before the login starts.
        PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit()
                .remove("key_register_catche_account").remove("key_register_catche_is_find_pwd")
                .remove("key_register_catche_password").remove("key_register_catche_email_postal").commit();
        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.cc_659_register_success), Toast.LENGTH_SHORT).show();
        LogAgent2.logEvent(5206);
        // The password from the arguments signs in the newly registered account.
        LoginAccountFragment.startLoginTask(fragment.getActivity(), fragment.account, fragment.password,
                new LoginAccountCallback(fragment));
    }

    // clears the entered code and tells the user it was wrong
    static void showCodeError(VerifyFragment fragment) {
        if (!Util.isActivityFinished(fragment.getActivity())) {
            // Without a code view nothing is shown, not even the toast.
            VerifyCodeView codeView = fragment.codeView;
            if (codeView != null) {
                codeView.clearCode();
                int verifyType = fragment.verifyType;
                // Only types 17 and 18 trace the error; 18 uses its own message, and all other
                // types share the re-enter text.
                if (verifyType == 17) {
                    LogAgent.trace(fragment.logPageName, "show_code_error", null);
                    Util.showToast(fragment.getActivity(), R.string.cc_base_5_7_toast_verify_code_error_reinput, false);
                } else if (verifyType == 18) {
                    LogAgent.trace(fragment.logPageName, "show_code_error", null);
                    Util.showToast(fragment.getActivity(), R.string.cc_base_5_7_toast_active_code_error, false);
                } else {
                    Util.showToast(fragment.getActivity(), R.string.cc_base_5_7_toast_verify_code_error_reinput, false);
                }
            }
        }
    }

    // opens the support page prefilled for a code that did not arrive
    static void contactSupport(VerifyFragment fragment) {
        if (!Util.isActivityFinished(fragment.getActivity())) {
            // Type 18 logs click_unavailable_code; every other type logs
            // click_verification_not_received.
            LogAgent.action(fragment.logPageName,
                    fragment.verifyType == 18 ? "click_unavailable_code" : "click_verification_not_received", null);
            Intent intent = new Intent(fragment.getActivity(), ReportLogActivity.class);
            String comment;
            // Types outside 17 to 20 send an empty comment.
            switch (fragment.verifyType) {
                case 17:
                case 20:
                    comment = fragment.getString(R.string.cc_base_5_7_feedback_phone_not_receive_code);
                    break;
                case 18:
                case 19:
                    comment = fragment.getString(R.string.cc_base_5_7_feedback_email_not_receive_code);
                    break;
                default:
                    comment = "";
                    break;
            }
            int verifyType = fragment.verifyType;
            // Phone flows prefix the iso code to the account, so iso code 44 and account 7000 give
            // 447000; email flows pass the account alone.
            intent.putExtra("extra_contact_support_hide_string",
                    verifyType != 20 && verifyType != 17 ? fragment.account : fragment.isoCode + fragment.account);
            intent.putExtra("extra_contact_support_comment_text", comment);
            fragment.startActivity(intent);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_verify, container, false);
        // Without arguments every field keeps its default, so verifyType stays 0 and no flow runs
        // on code entry.
        if (getArguments() != null) {
            account = getArguments().getString("LOGIN_ACCOUNT");
            verifyToken = getArguments().getString("VERIFY_TOKEN");
            isoCode = getArguments().getString("LOGIN_ISO");
            verifyType = getArguments().getInt("VERIFY_TYPE");
            if (verifyType == 17) {
                logPageName = "CCVerificationCode_OS";
            } else if (verifyType == 20) {
                logPageName = "CCMobileFindPwd_OS";
            } else if (verifyType == 18) {
                logPageName = "CCEmailRegistPage_OS";
            } else if (verifyType == 19) {
                logPageName = "CCEmailFindPwd_OS";
            }
            // The page view is logged even when logPageName stayed empty.
            LogAgent.pageView(logPageName, null);
            password = getArguments().getString("LOGIN_PASSWORD");
            getArguments().getString("VERIFY_TYPE");
        }
        Util.info(tag, "verify type:" + verifyType);
        setupView();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request 110 ends the activity with RESULT_OK whatever result code or data came back.
        if (requestCode == 110) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    private void setupView() {
        accountText = (TextView) rootView.findViewById(R.id.tv_verify_account);

        codeView = (VerifyCodeView) rootView.findViewById(R.id.vc_verify);
        // Six digits, matching the length loginWithCode requires.
        codeView.setCodeLength(6);
        // Completing the code calls onInputComplete.
        codeView.setInputListener(this);

        resendText = (TextView) rootView.findViewById(R.id.tv_verify_resend);
        countdownText = (TextView) rootView.findViewById(R.id.tv_verify_countdown);

        emailHintText = (TextView) rootView.findViewById(R.id.tv_email_not_receive_hint);
        cannotReceiveText = (TextView) rootView.findViewById(R.id.tv_verify_cannot_receive_code);

        // 17 and 20 are the phone number flows
        if (verifyType == 17 || verifyType == 20) {
            emailHintText.setVisibility(View.GONE);
            // Phone flows show the number as a plus sign, the iso code, a space and the account,
            // e.g. "+44 7000".
            accountText.setText("+" + isoCode + " " + account);
        } else {
            emailHintText.setVisibility(View.VISIBLE);
            accountText.setText(account);
        }
        // Only email registration turns on the polling started in onResume.
        isEmailRegister = (verifyType == 18);
        resendText.setOnClickListener(new VerifyActionClickListener(this));
        cannotReceiveText.setOnClickListener(new VerifyResendClickListener(this));
        codeView.requestFocus();
        // The countdown starts as soon as the screen is built, so resend is hidden at first.
        startCountdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isEmailRegister) {
            resumed = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isEmailRegister) {
            resumed = true;
            // A new poller is submitted on every resume of the email registration flow.
            AppExecutors.getInstance().execute(new EmailStatePoller(this));
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops the scheduled ticks once the views they update are gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    final void requestVerifyCode() {
        // request a new verify token
        GetVerifyTokenTask getTokenTask = new GetVerifyTokenTask(getActivity(), account, ((BcrApplication) getActivity().getApplication()).getClientAppId());
        getTokenTask.setCallback(new TokenCallback(this));
        getTokenTask.executeOnExecutor(AppExecutors.getInstance(), isoCode);
    }

    final void startCountdown() {
        // The resend link is hidden and the countdown shown right away, before the first tick
        // arrives.
        resendText.setVisibility(View.GONE);
        countdownText.setVisibility(View.VISIBLE);
        countdownSeconds = 30;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Delay 0 and period 1000 ms: ResendCountdownTask runs at once and then every second on
        // the Timer's own thread.
        timer.schedule(new ResendCountdownTask(this), 0, 1000);
    }

    @Override
    public void onResultWithInfo(int result, TianShuAPI.SendVcodeResult verifyResult) {
        // Results arriving after the activity finished are dropped.
        if (Util.isActivityFinished(this.getActivity())) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (result == 0) {
            // A success without a token only dismisses the dialog and keeps the current countdown.
            if(verifyResult != null && !TextUtils.isEmpty(verifyResult.verifyToken)) {
                this.verifyToken = verifyResult.verifyToken;
                startCountdown();
            }
        } else {
            // 211 has its own message; every other failure shows the generic send-failed text.
            if (result == 211) {
                Toast.makeText(getActivity(), R.string.c_msg_send_sms_error_211, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.c_text_send_failed_title, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // called when the whole verification code has been entered
    @Override
    public void onInputComplete(String authCode) {
        LogAgent.trace(logPageName, "show_input_verifiation", null);
        Util.info(tag, "verify code entered");
        // With no network the code stays in the box and no request is made.
        if (!Util.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            switch (verifyType) {
                case 17:
                    loginWithCode(authCode);
                    break;
                case 18:
                    // The dialog is created once and reused by later attempts and by the handler.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog2(getActivity());
                    }
                    progressDialog.show();
                    // The result goes to registerCallback, which posts a ResultRunnable to the UI
                    // thread.
                    LoginHelper.registerWithCode(registerCallback,
                            ((BcrApplication) BcrApplication.getAppInstance()).getClientAppId(),
                            BcrApplication.clientName, account, authCode);
                    break;
                case 19:
                    EmailVerifyCodeTask resendTask = new EmailVerifyCodeTask(getActivity());
                    resendTask.setCallback(new VerifyCallback(this));
                    // The email code is checked with the current verifyToken; VerifyCallback gets
                    // the outcome.
                    resendTask.executeOnExecutor(AppExecutors.getInstance(), account, authCode, verifyToken, BcrApplication.clientId, BcrApplication.clientAppId);
                    break;
                case 20:
                    VerifyCodeTask resetPassTask = new VerifyCodeTask(getActivity());
                    resetPassTask.setAction("reset_password");
                    resetPassTask.setListener(new ResendCallback(this));
                    // Runs the reset-password check; ResendCallback stores any returned token and
                    // opens the reset screen on success.
                    resetPassTask.execute(authCode, isoCode, account);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.info(tag, e.toString());
        }
    }

    private void loginWithCode(String code) {
        if (!Util.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.c_global_toast_network_error), Toast.LENGTH_LONG).show();
            return;
        }
        // Codes must be exactly six characters: "12345" is rejected with the re-enter toast and no
        // request is sent.
        if (TextUtils.isEmpty(code) || code.length() != 6) {
            Toast.makeText(getActivity(), getString(R.string.cc_base_5_7_toast_verify_code_error_reinput), Toast.LENGTH_SHORT).show();
            return;
        }
        LogAgent2.logEvent(5133);
        LogAgent2.logEvent(101190);
        // The iso code and token travel in the task's password and normalizeAccount fields; extra
        // is empty.
        VerifyLoginTask loginTask = new VerifyLoginTask(getActivity(), account, isoCode, code, verifyToken, "");
        loginTask.execute();
    }

    @Override
    public void onResult(String authCode) {
    }

    @Override
    public void onInput(String authCode) {
    }

    /**
     * Logs in with the code on a background thread, does the post-login setup there, and reports
     * the outcome on the UI thread, where progressDialog and the fragment's views are used.
     */
    class VerifyLoginTask extends AsyncTask<String, Void, Integer> {
        String account;
        private String code;
        private String password;
        private String extra;
        private String normalizeAccount;
        /**
         * Device label sent with the login, built from the build model.
         */
        private String deviceModel = "Android-" + Build.MODEL;
        private TianShuAPI.ResetResult response;
        String userId;
        private String appKey = BcrApplication.clientId;
        private String appSecret = BcrApplication.clientAppId;
        Context context = null;
        private boolean syncEnabled;

        /**
         * isoCode is kept in password and verifyToken in normalizeAccount, the positions in which
         * verifyCodeLogin receives them.
         */
        public VerifyLoginTask(Context context, String account, String isoCode, String code, String verifyToken, String extra) {
            this.account = account;
            this.code = code;
            this.password = isoCode;
            this.normalizeAccount = verifyToken;
            this.extra = extra;
            this.context = context;
        }

        @Override
        protected Integer doInBackground(String[] parms) {
            // -1 stays the result when the server returns no response.
            int ret = -1;

            try {
                this.response = TianShuAPI.verifyCodeLogin(account, password, code, normalizeAccount, deviceModel, appKey, appSecret, extra);
                if (response != null) {
                    ret = response.errorCode;
                    if (ret == 0) {
                        // The account setup runs only for error code 0 with status "1"; other
                        // statuses return the code alone.
                        if (TextUtils.equals(response.status, "1")) {

                            userId = TianShuAPI.getUserInfo().getUserID();
                            BcrApplication app = (BcrApplication) context.getApplicationContext();
                            //set app's current account
                            LoginAccountFragment.saveLoginAccount(context, userId, account, null);
                            TianShuAPI
                                    .getUserInfo()
                                    .setRefreshToken(response.refreshToken, response.refreshExpire);
                            app.getMessageManager().refreshAndGetToken();

                            String token_pwd = response.getTokenPwd();
                            SharedPreferences sp = PreferenceManager
                                    .getDefaultSharedPreferences(context);
                            Util.d(tag, "token_pwd received, userId >>> " + userId);
                            if (!TextUtils.isEmpty(token_pwd) && !TextUtils.isEmpty(userId)) {
                                // The token is stored under the user id with a suffix, and only
                                // when both are non-empty.
                                sp.edit().putString(userId + "_VERIFY_VCODE_TOKEN_PWD", token_pwd).commit();
                                BcrApplication.AccountState currAcc = app.getCurrentAccount();
                                if (currAcc != null) {
                                    // The current account state also gets the token when one
                                    // exists.
                                    currAcc.setTokenPwd(token_pwd);
                                }
                            }
                            ShareUtil.updateFirstLoginGuide(context);

                            UserInfo.Feature feature = TianShuAPI.getUserInfo().getFeature("CamCard");
                            // Stays null when the user has no CamCard feature, and null is then
                            // written.
                            String camcardCode = null;
                            if (feature != null) {
                                String randomCode = feature.getFeature();
                                camcardCode = randomCode;
                            }
                            sp.edit().putString("setting_camcard_full_code", camcardCode).putString("KEY_ACCOUNT_NAME", account).commit();
                            String profileKey = TianShuAPI.getUserInfo().getProfileKey();
                            Util.info(tag, "profileKey-->" + profileKey);
                            if (!TextUtils.isEmpty(profileKey)) {
                                // The profile key is saved only when non-empty.
                                CloudUtil.saveProfileKey(app, userId, profileKey);
                            }
                            boolean isHasMyCard = CardExchangeUtil.uploadMyCardProfile();
                            sp.edit().putBoolean("EXTRA_HAS_MYCARD_INFO", isHasMyCard).commit();
                            // 登录成功
                            LoginAccountFragment.onLoginSuccess(context, null);
                            CamCardPolicy.setLastSyncTime(context, -1L);
                        }
                    }
                }

                // syncEnabled is taken here on the worker thread, for any result, and read later
                // in onPostExecute.
                if (Util.isSyncEnabled(context)) {
                    syncEnabled = true;
                } else {
                    syncEnabled = false;
                }
            } catch (TianShuException e) {
                e.printStackTrace();
                ret = e.getErrorCode();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Nothing runs if the activity has finished, including the dialog dismissal.
            if (!Util.isActivityFinished(getActivity())) {
                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                // This flag is set for every result, success or failure.
                mPrefs.edit().putBoolean("IF_LOGIN_FOR_GET_HOT_GROUP", true).commit();
                if (result == 0) {
                    Util.saveLoginAccount(account);
                    // A successful code with another status only dismisses the dialog, but the
                    // steps after this block still run.
                    if (TextUtils.equals(response.status, "1")) {
                        LogAgent2.logEvent(101211);
                        try {
                            // finishOnSuccess chooses between closing the activity with RESULT_OK
                            // and the normal login completion.
                            if (finishOnSuccess) {
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            } else {
                                LoginHelper.finishLoginFlow(userId, VerifyFragment.this, progressDialog, 1200, false);
                            }
                        } catch (Exception e) {
                            // On an exception the dialog is dismissed so the screen is not left
                            // blocked.
                            if (progressDialog != null && !Util.isActivityFinished(getActivity())) {
                                progressDialog.dismiss();
                            }
                            Util.info(tag, "catch exception:" + e);
                        }
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    try {
                        // The android id is read here on the UI thread and handed to the
                        // background submit task.
                        final String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        AppExecutors.getInstance().execute(new SubmitVerifyCodeTask(this, androidId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The first-launch upload runs only when no sync is running, sync was enabled
                    // in doInBackground, and upload is enabled.
                    if (!((BcrApplication) context.getApplicationContext()).isSyncing() && syncEnabled && Util.isUploadEnabled()) {
                        new Thread(new UploadFirstLaunchInfoTask(this)).start();
                    }
                    // Clears the same cached registration keys as onRegisterSuccess.
                    mPrefs.edit().remove("key_register_catche_account")
                            .remove("key_register_catche_is_find_pwd")
                            .remove("key_register_catche_password")
                            .remove("key_register_catche_email_postal")
                            .commit();
                    if (ShareUtil.isCloudCostEnabled(context)) {
                        RobotMessageUtil.feedback2ServerInBackground(context);
                    }
                    // The linked email fetch runs on a plain thread with the preferences passed
                    // in.
                    new Thread(new FetchLinkedEmailTask(this, mPrefs)).start();
                    NotificationManager manager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // Cancels the notification posted with the app name id.
                    manager.cancel(R.string.app_name);
                    BcrApplication bcrApplication = (BcrApplication) context.getApplicationContext();
                    bcrApplication.onLoginResult(TianShuAPI.getUserInfo(), true);
                    AppExecutors.getInstance().execute(new SendVerifyRequestTask(this));
                } else {
                    // Any failure clears the typed code; 101 only traces, 211 shows service
                    // unavailable, and codes not listed show no toast.
                    codeView.clearCode();
                    if (!Util.isActivityFinished(getActivity()) && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (result == 107) {
                        Toast.makeText(this.context, context.getString(R.string.cc_base_5_7_toast_verify_code_error_reinput), Toast.LENGTH_SHORT).show();
                        LogAgent.trace(logPageName, "show_code_error", null);
                    } else if (result == 101) {
                        LogAgent.trace(logPageName, "show_code_error", null);
                    } else if (result == 211) {
                        Toast.makeText(this.context, context.getString(R.string.cc_eme_1_1_service_unavailable), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Created with the task's context when no dialog exists yet; made non-cancelable so
            // back cannot dismiss it while the login runs.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog2(this.context);
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }
}
