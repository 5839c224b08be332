/*
 * Runs the login screen. It switches between email and mobile entry, fills the inputs from saved
 * account history and launch extras, and leads the user either to a password sign-in or to a
 * verification-code request. Clicks arrive in onClick, which checks the input and then hands off
 * either to LoginHelper.checkAccountType, whose results come back through onResult and
 * onResultWithInfo, or to CheckAccountTask, which compares the target account with the one already
 * held before it starts LoginAccountFragment's login task. Facebook, LinkedIn and request code
 * 1629 come back through onActivityResult, which shows the shared loginDialog and passes the data
 * to ThirdPartyLoginHelper. These paths share loginWay, the two history sets and the dialog
 * fields, and onCreateView must run before any of them because it binds every view and helper they
 * touch.
 */
package com.pelrofen.camcard.login;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.LoginAccountFragment;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camcard.thirdpartlogin.ThirdLoginCache;
import com.pelrofen.camcard.thirdpartlogin.OauthLoginlinkedinActivity;
import com.pelrofen.camcard.thirdpartlogin.ThirdPartyLoginCallback;
import com.pelrofen.camcard.thirdpartlogin.ThirdPartyLoginHelper;
import com.pelrofen.database.entitys.AccountsEntity;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tsapp.RegisterAccountActivity;
import com.pelrofen.util.executor.AppExecutors;
import com.pelrofen.view.ClearEditText;
import app.provider.AccountsHelper;
import app.util.AppUtils;
import ui.progress.ProgressDialog2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for all of its controls, as the back listener for loginDialog, and
 * as the LoginHelper.ResultCallback for account-type checks started from the next button.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener,
        ProgressDialog2.BackListener, LoginHelper.ResultCallback {

    private CheckBox checkBoxShowPwd;
    private CheckBox checkBoxShowAccountHistory;
    private TextView tvLoginFacebookUsed;
    private TextView tvLoginLinkedinUsed;
    private TextView tvLoginMobileUsed;
    private TextView tvLoginEmailUsed;
    private TextView tvLoginTitle;
    private TextView tvLoginHint;


    /**
     * Email suggestions for the email input's dropdown. Whenever it grows past three entries it is
     * rebuilt to hold at most three.
     */
    LinkedHashSet<String> emailHistory;
    private LinkedHashSet<String> phoneHistory;
    /**
     * Read in place of loginAccount only when useEmailAccount is true.
     */
    String emailAccount;
    String loginPassword;
    /**
     * Taken from the active input when sign-in is pressed, before CheckAccountTask starts; the
     * task's result handler reads it when it starts the login.
     */
    String loginAccount;
    /**
     * Static. For accounts that ThirdLoginCache reports as third-party, CheckAccountTask compares
     * this value, not a server lookup, with the current account's uid.
     */
    static String oauthAccountMarker;

    private LinearLayout llLoginHint;
    private TextView tvHintText;

    TextView tvLoginNext;
    private TextView tvLoginSignIn;

    private RelativeLayout rlEmailInput;
    private LinearLayout llMobileInput;
    private RelativeLayout rlLoginPwd;
    private TextView tvLoginPwd;

    /**
     * Dialing code without the label's first character. It is refreshed from tvCountryCode each
     * time next is pressed in mobile mode, e.g. a label "+44" gives "44".
     */
    String countryCode = "86";

    /**
     * Page name sent with LogAgent actions; switchLoginWay sets it to the page of the active mode.
     */
    String pageName = "CCMobileVerifLogin_OS";
    /**
     * Replaced in onCreateView by the intent extra, which defaults to -1 when absent. So in
     * onActivityResult a value of 0 means the extra was present and was 0.
     */
    private int registerFrom = 0;
    /**
     * Launch flag. When true, the email input ends view setup enabled and focused, whatever locked
     * it earlier.
     */
    boolean verifyCodeLogin = false;
    /**
     * Used as an AutoCompleteTextView: it gets an adapter, a drop-down anchor and a threshold.
     */
    ClearEditText etRegisterMobile;
    TextView tvCountryCode;
    private LinearLayout llPhoneAreaCode;
    private CallbackManager facebookCallbackManager;
    private CustomFaceBookLoginButton facebookLoginButton;
    /**
     * Taken from the launch intent and passed through to LoginAccountFragment.startLoginTask.
     */
    boolean syncProfile = false;
    private ThirdPartyLoginHelper thirdPartLogin;
    /**
     * Account from the extra_login_email launch extra. Despite the name it may hold an email or a
     * phone number.
     */
    private String extraLoginEmail = null;
    boolean fromPreOperationDialog = false;
    boolean needShareMyCard = false;

    /**
     * Only when this is true and shouldReplaceAccount is false does the login task receive
     * emailAccount instead of loginAccount.
     */
    Boolean useEmailAccount = false;
    Boolean shouldReplaceAccount = true;
    /**
     * Created lazily by CheckAccountTask on its first non-error result and reused on later runs.
     */
    LoginAccountFragment.LoginResultListener accountCallback;
    private final String TAG = LoginFragment.class.getSimpleName();


    // if pending the login dialog
    boolean pendingLogin = false;
    /**
     * Set by onBack when the user closes the login dialog while a third-party login is
     * pending.
     */
    boolean loginCancelled = false;
    boolean autoFillEnabled = true;

    /*
     * 0: email login with password
     * 1: mobile login with verification code
     */
    int loginWay = 0;
    ClearEditText etLoginEmail;
    EditText etLoginPwd;
    /**
     * Compared in applyAccountHistory with values such as "oauth-facebook" or "account-email" to
     * mark the login method used last.
     */
    String lastLoginWay;
    /**
     * Shown while a next-step or find-password check runs. It is made non-cancelable in
     * onCreateView, so only the result callbacks dismiss it.
     */
    ProgressDialog2 nextLoadingDialog;
    /**
     * Shared by the three third-party result paths. It is created on first use and gets this
     * fragment as its back listener.
     */
    ProgressDialog2 loginDialog;
    private RelativeLayout rlLoginEmail;
    private RelativeLayout rlLoginMobile;
    private RelativeLayout rlLoginFacebook;
    private RelativeLayout rlLoginLinkedin;

    /**
     * Cached across onCreateView calls, so views, adapters and listeners are bound only once per
     * fragment instance.
     */
    private View rootView;

    /**
     * Both watchers are attached to their inputs only at the end of onCreateView, after
     * prefilling.
     */
    private TextWatcher mobileTextWatcher = new LoginAccountDropdownWatcher(this);
    private TextWatcher emailTextWatcher = new AccountHistoryWatcher(this);


    static String pendingAccount;
    static long lastCheckTime;
    private TextView tvFindPwd;

    /**
     * Passed to ThirdPartyLoginHelper.init as the listener for third-party login results.
     */
    ThirdPartyLoginCallback thirdPartyListener = new ThirdPartyLoginHandler(this);
    LoginAccountFragment.LoginResultListener accountListener = new LoginAccountCallback2(this);

    /**
     * 控制显示账号历史记录
     */
    private boolean showAccountHistory;

    /**
     * Checks results in a fixed order: the Facebook callback manager first, then request code
     * 1629, then successes and cancels for the other request codes. RESULT_OK with 102 or 103 just
     * finishes the activity. With 100, 104 or 200 it returns RESULT_OK (104 forwards the data) and
     * finishes. With 125 it reads the LinkedIn token and signs in through the helper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // True only when the Facebook SDK handled this request code. A cancelled Facebook login
        // then returns without showing any dialog.
        if (facebookCallbackManager.onActivityResult(requestCode, resultCode,
                data)) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            // Created lazily because any of the three third-party paths may be the first to need
            // it.
            if (loginDialog == null) {
                loginDialog = new ProgressDialog2(getActivity());
                loginDialog.setLoadingText(getString(R.string.login_in));
            }
            // pendingLogin is set together with showing the dialog, so a user dismissal is
            // reported as loginCancelled by onBack.
            if (!loginDialog.isShowing()) {
                // The dialog is shown only when it is not already visible, so a second result
                // cannot reset the flags of an attempt already in progress.
                loginDialog.setBackListener(this);
                pendingLogin = true;
                loginCancelled = false;
                loginDialog.show();
            }
        } else if (requestCode == 1629) {
            if (loginDialog == null) {
                loginDialog = new ProgressDialog2(getActivity());
                loginDialog.setLoadingText(getString(R.string.login_in));
            }
            if (!loginDialog.isShowing()) {
                loginDialog.setBackListener(this);
                pendingLogin = true;
                loginCancelled = false;
                loginDialog.show();
            }
            thirdPartLogin.handleSignInResult(data);
        } else if (resultCode == Activity.RESULT_OK) {
            if (102 == requestCode) {
                getActivity().finish();
            } else if (103 == requestCode) {
                getActivity().finish();
            } else if (requestCode == 200) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else if (requestCode == 101) {
                // When loginFrom is 120 the user is sent to goToMeFragment; otherwise RESULT_OK
                // goes back to the caller.
                if (LoginHelper.loginFrom == 120) {
                    LoginHelper.goToMeFragment(this.getActivity());
                    getActivity().finish();
                } else {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            } else if (requestCode == 110) {
                // 0 sends the user to goToMeFragment; any other value, including the default -1,
                // returns RESULT_OK.
                if (registerFrom == 0) {
                    LoginHelper.goToMeFragment(this.getActivity());
                    getActivity().finish();
                } else {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            } else if (requestCode == 100) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else if (requestCode == 104) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            } else if (requestCode == 125) {
                // Request code 125 is used only when onClick starts OauthLoginlinkedinActivity.
                // Its TOKEN extra is passed to loginWithLinkedin after the dialog is up.
                String requestToken = data.getStringExtra("TOKEN");
                if (loginDialog == null) {
                    loginDialog = new ProgressDialog2(getActivity());
                    loginDialog.setLoadingText(getString(R.string.login_in));
                }
                if (!loginDialog.isShowing()) {
                    loginDialog.setBackListener(this);
                    pendingLogin = true;
                    loginCancelled = false;
                    loginDialog.show();
                }
                thirdPartLogin.loginWithLinkedin(requestToken);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled 110 is handled exactly like a successful one, so leaving that screen
            // still closes login.
            if (requestCode == 110) {
                if (registerFrom == 0) {
                    LoginHelper.goToMeFragment(this.getActivity());
                    getActivity().finish();
                } else {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        }
    }




    private static final String PREFERENCE_KEY_ACCOUNT = "KEY_ACCOUNT_NAME";

    /**
     * Dispatches on view id. Sign-in checks the password, the network, the account format and the
     * password format in that order, stops at the first failure with a toast and focus, then runs
     * CheckAccountTask. Next checks the account for the active mode and calls checkAccountType
     * with this fragment as callback. The remaining branches log an action and delegate.
     */
    @Override
    public void onClick(View v) {
        // Clicks that arrive while the activity is finishing are dropped before any dialog or task
        // is touched.
        if (Util.isActivityFinished(getActivity())) {
            return;
        }
        if (v.getId() == R.id.tv_login_sign_in) {
            // The log point follows the mode: email mode logs on the email password page, mobile
            // mode on the account password page.
            String point = loginWay == 0 ? "CCEmailLoginInputPwd_OS" : "CCAccountPasswordLogin_OS";
            LogAgent.action(point, "click_login", null);
            // check password
            if (LoginHelper.validatePassword(this.getActivity(), etLoginPwd.getText().toString(), false)) {
                hideKeyboard();
                if (!Util.isNetworkAvailable(getActivity())) {
                    Util.showToast(getActivity(), R.string.c_global_toast_network_error, Toast.LENGTH_SHORT);
                    return;
                }

                loginPassword = etLoginPwd.getText().toString();
                // Mode 0 reads the email input and mode 1 the mobile input, trimmed.
                loginAccount = ((loginWay == 0) ? etLoginEmail : etRegisterMobile).getText().toString().trim();
                // Either form is accepted in either mode. Only text that is neither an email nor a
                // phone number is rejected here.
                if (!Util.isValidEmail(loginAccount)
                        && !Util.isPhoneNumber(loginAccount)) {
                    Util.showToast(getActivity().getApplicationContext(), R.string.c_login_username_form_error, Toast.LENGTH_SHORT);
                    etLoginEmail.requestFocus();
                    return;
                }

                if (!Util.isValidPassword(loginPassword)) {
                    Util.showToast(getActivity().getApplicationContext(), R.string.pwd_format_wrong, Toast.LENGTH_SHORT);
                    etLoginPwd.requestFocus();
                    return;
                }

                // Runs on the app's executor. Its onPreExecute posts the progress display, and its
                // result decides whether the user must confirm before the login starts.
                CheckAccountTask checkAccountTask = new CheckAccountTask(getActivity(), loginAccount);
                checkAccountTask.executeOnExecutor(AppExecutors.getExecutor());
            } else {
                etLoginPwd.requestFocus();
                int curEditSize = etLoginPwd.length();
                etLoginPwd.setSelection(curEditSize);
            }
        } else if (v.getId() == R.id.tv_login_next) {
            hideKeyboard();
            if (!Util.isNetworkAvailable(getActivity())) {
                Util.showToast(getActivity(), R.string.c_global_toast_network_error, Toast.LENGTH_SHORT);
                return;
            }

            // Shown before validation. Every failure below leaves account empty, and the empty
            // check then dismisses the dialog.
            nextLoadingDialog.show();
            String account = "";

            /* 手机号登录，获取短信验证码
             * 判断且格式化用户的输入
             */
            if (loginWay == 1) {
                // substring(1) drops the first character of the label. Integer.valueOf throws for
                // a non-numeric code; the catch handles it, so isMobile stays false and the number
                // counts as invalid.
                countryCode = tvCountryCode.getText().toString().trim().substring(1);
                boolean isMobile = false;
                try {
                    isMobile = Util.isValidPhone(etRegisterMobile.getText().toString(), Integer.valueOf(countryCode));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On an invalid number, account stays empty and the error is shown inline on the
                // mobile field, not as a toast.
                if (isMobile) {
                    account = etRegisterMobile.getText().toString();
                } else {
                    etRegisterMobile.requestFocus();
                    String formatError = getString(R.string.cc_base_5_7_mobile_number_incorrect);
                    etRegisterMobile.setError(Util.formatErrorText(formatError));
                }
            } else {
                LogAgent.action(pageName, "click_next_step", null);
                if (Util.isValidEmail(etLoginEmail.getText().toString().trim())) {
                    account = etLoginEmail.getText().toString().trim();
                } else {
                    Util.showToast(getActivity().getApplicationContext(), getString(R.string.cc_base_5_7_please_input_correct_email), Toast.LENGTH_SHORT);
                    etLoginEmail.requestFocus();
                }
            }

            // Empty here means validation failed in either mode.
            if (TextUtils.isEmpty(account)) {
                nextLoadingDialog.dismiss();
                return;
            }

            // The button stays disabled until onResultWithInfo enables it again, so repeated taps
            // cannot start another check in the meantime.
            LoginHelper.checkAccountType(getActivity(), account, this);
            tvLoginNext.setEnabled(false);
        } else if (v.getId() == R.id.rl_login_mobile) {
            LogAgent.action(pageName, "click_mobile_login", null);
            switchLoginWay(1);
        } else if (v.getId() == R.id.rl_login_email) {
            LogAgent.action(pageName, "click_email_login", null);
            switchLoginWay(0);
        } else if (v.getId() == R.id.rl_login_facebook) {
            LogAgent.action(pageName, "click_facebook_account_login", null);
            // Delegates to the Facebook login button set up in onCreateView, so the SDK's result
            // comes back through onActivityResult.
            facebookLoginButton.performClick();
        } else if (v.getId() == R.id.rl_login_linkedin) {
            LogAgent.action(pageName, "click_linkin_account_login", null);
            // Request code 125 sends the returned token into the RESULT_OK branch of
            // onActivityResult.
            startActivityForResult(new Intent(getActivity(), OauthLoginlinkedinActivity.class),
                    125);
        } else if (v.getId() == R.id.tv_countrycode || v.getId() == R.id.ll_phone_area_code) {
            // The picker opens at the current countryCode, and CountryCodeSelectListener receives
            // the chosen code.
            RegisterAccountActivity.CountryCodeDialogFragment fr =
                    RegisterAccountActivity.CountryCodeDialogFragment.newInstance(countryCode);
            fr.setListener(new CountryCodeSelectListener(this));
            if (!Util.isActivityFinished(getActivity())) {
                fr.show(getActivity().getSupportFragmentManager(), TAG + "_countryCode");
            }
        } else if (v.getId() == R.id.tv_login_pwd) {
            LogAgent.action(pageName, "click_pwd_login", null);
            LogAgent.pageView("CCAccountPasswordLogin_OS", null);

            // Moves the current mode to its password step; loginWay does not change.
            showPwdLogin();
        } else if (v.getId() == R.id.tv_find_pwd) {
            String point = loginWay == 0 ? "CCEmailLoginInputPwd_OS" : "CCAccountPasswordLogin_OS";
            LogAgent.action(point, "click_find_pwd_retrieve", null);

            // The account is taken from the active input without format checks and handed to
            // AccountCheckCallback together with the check result.
            String account = ((loginWay == 0) ? etLoginEmail : etRegisterMobile)
                    .getText().toString().trim();
            // Recreated here if null, but without the loading text and non-cancelable setting that
            // onCreateView gives it.
            if (nextLoadingDialog == null) {
                nextLoadingDialog = new ProgressDialog2(getActivity());
            }
            nextLoadingDialog.show();
            LoginHelper.checkAccountType(getActivity(), account,
                    new AccountCheckCallback(this, account));
        }
    }

    /**
     * Builds and configures the view once, then returns rootView on later calls. The order
     * matters. Views are bound and the starting mode applied. Then the history adapters and
     * third-party login are set up. Next the prefill account is chosen from the current account,
     * the web-link extra, preferences and the default, and after that from extra_login_email. Text
     * watchers come last.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_login, container, false);

            // title
            tvLoginTitle = (TextView) rootView.findViewById(R.id.tv_login_title);
            tvLoginHint = (TextView) rootView.findViewById(R.id.tv_login_hint);
            // for login way
            tvLoginNext = (TextView) rootView.findViewById(R.id.tv_login_next);
            tvLoginSignIn = (TextView) rootView.findViewById(R.id.tv_login_sign_in);
            tvFindPwd = (TextView) rootView.findViewById(R.id.tv_find_pwd);

            rlLoginMobile = (RelativeLayout) rootView.findViewById(R.id.rl_login_mobile);
            tvLoginMobileUsed = (TextView) rootView.findViewById(R.id.tv_login_mobile_used);
            rlLoginEmail = (RelativeLayout) rootView.findViewById(R.id.rl_login_email);
            tvLoginEmailUsed = (TextView) rootView.findViewById(R.id.tv_login_email_used);
            rlLoginFacebook = (RelativeLayout) rootView.findViewById(R.id.rl_login_facebook);
            tvLoginFacebookUsed = (TextView) rootView.findViewById(R.id.tv_login_facebook_used);
            rlLoginLinkedin = (RelativeLayout) rootView.findViewById(R.id.rl_login_linkedin);
            tvLoginLinkedinUsed = (TextView) rootView.findViewById(R.id.tv_login_linkedin_used);

            etLoginEmail = (ClearEditText) rootView.findViewById(R.id.et_login_email);
            etLoginPwd = (EditText) rootView.findViewById(R.id.et_login_pwd);
            facebookLoginButton = (CustomFaceBookLoginButton) rootView
                    .findViewById(R.id.lb_facebook);

            checkBoxShowAccountHistory = (CheckBox) rootView.findViewById(R.id.checkBox_show_account_history);
            llLoginHint = (LinearLayout) rootView.findViewById(R.id.ll_login_hint);
            tvHintText = (TextView) rootView.findViewById(R.id.text1);


            checkBoxShowPwd = (CheckBox) rootView.findViewById(R.id.checkBox_show_pwd);

            rlLoginPwd = (RelativeLayout) rootView.findViewById(R.id.rl_login_pwd);
            rlEmailInput = (RelativeLayout) rootView.findViewById(R.id.rl_login_email_input);
            llMobileInput = (LinearLayout) rootView.findViewById(R.id.ll_login_mobile_input);
            etRegisterMobile = (ClearEditText) rootView.findViewById(R.id.et_register_mobile_number);
            tvCountryCode = (TextView) rootView.findViewById(R.id.tv_countrycode);
            llPhoneAreaCode = (LinearLayout) rootView.findViewById(R.id.ll_phone_area_code);
            tvLoginPwd = (TextView) rootView.findViewById(R.id.tv_login_pwd);

            // Every clickable control shares onClick, which dispatches on view id.
            for (View v : new View[]{tvLoginNext, tvLoginSignIn, tvFindPwd,
                    rlLoginEmail, rlLoginMobile, rlLoginFacebook,
                    rlLoginLinkedin, tvCountryCode, tvLoginPwd, llPhoneAreaCode}) {
                v.setOnClickListener(this);
            }


            // Applies the visibility of the starting mode before anything reads or fills the
            // inputs.
            this.switchLoginWay(loginWay);

            // 设置邮箱登录框联想
            this.etLoginEmail.setDropDownAnchor(R.id.rl_login_email_input);
            if (emailHistory == null) {
                emailHistory = new LinkedHashSet<>();
            }
            // Saved history is merged with stored accounts that are valid emails and not yet in
            // the list, keeping first-seen order.
            ArrayList<String> emailFromXml = Util.getAccountHistory(this.getActivity());
            List<AccountsEntity> accountEntityList = AccountsHelper.queryAll(getActivity().getApplicationContext());
            if (accountEntityList != null) {
                for (AccountsEntity tempEntity : accountEntityList) {
                    String tempAccount = tempEntity.getEmail();
                    if (!TextUtils.isEmpty(tempAccount) && !emailFromXml.contains(tempAccount) && Util.isValidEmail(tempAccount)) {
                        emailFromXml.add(tempAccount);
                    }
                }
            }
            if (emailFromXml.size() > 0) {
                int emailFromXMLSize = emailFromXml.size();
                for (int i = 0; i < emailFromXMLSize; i++) {
                    emailHistory.add(emailFromXml.get(i));
                }
                // Keeps the last three in reverse order. For a set a, b, c, d the list reverses to
                // d, c, b, a and the set becomes d, c, b.
                if (emailHistory.size() > 3) {
                    Util.info(TAG, AppUtils.newBuilderOf("initEmailAutoCompleteAdapter_mEmailHistorySet size").append(emailHistory.size()).toString());
                    ArrayList<String> emailList = new ArrayList<String>(emailHistory);
                    Collections.reverse(emailList);
                    emailHistory = new LinkedHashSet<String>(emailList.subList(0, 3));
                }
                // The dropdown gets an adapter only when there is at least one entry.
                DividerListAdapter<String> emailAdapter = new DividerListAdapter<String>(this.getActivity(), R.layout.item_account_history, emailHistory.toArray(new String[]{}));
                etLoginEmail.setAdapter(emailAdapter);
                emailAdapter.notifyDataSetChanged();
            }

            // 设置手机号登录框联想
            this.etRegisterMobile.setDropDownAnchor(R.id.ll_login_mobile_input);
            if (phoneHistory == null) {
                phoneHistory = new LinkedHashSet<>();
            }
            // Entries from the saved history go in unfiltered, so both dropdowns start from the
            // same saved list. Stored accounts are added here only if they pass the phone-number
            // check.
            ArrayList<String> phonelistFromXml = Util.getAccountHistory(this.getActivity());
            List<AccountsEntity> phoneEntityList = AccountsHelper.queryAll(getActivity().getApplicationContext());
            if (phoneEntityList != null) {
                for (AccountsEntity phoneEntities : phoneEntityList) {
                    String _tempAccount = phoneEntities.getEmail();
                    if (!TextUtils.isEmpty(_tempAccount) && !phonelistFromXml.contains(_tempAccount) && Util.isPhoneNumber(_tempAccount, getActivity())) {
                        phonelistFromXml.add(_tempAccount);
                    }
                }
            }
            if (phonelistFromXml.size() > 0) {
                int phonelistFromXMLSize = phonelistFromXml.size();
                for (int i = 0; i < phonelistFromXMLSize; i++) {
                    phoneHistory.add(phonelistFromXml.get(i));
                }

                // Same trimming as for emails: the last three entries, newest first.
                if (phoneHistory.size() > 3) {
                    Util.info(TAG,
                            AppUtils.newBuilderOf("initPhoneAutoCompleteAdapter_mPhoneHistorySet size").append(phoneHistory.size()).toString());
                    ArrayList<String> phoneAccounts = new ArrayList<String>(phoneHistory);
                    Collections.reverse(phoneAccounts);
                    phoneHistory = new LinkedHashSet<String>(phoneAccounts.subList(0, 3));
                }

                DividerListAdapter<String> phoneAdapter = new DividerListAdapter<String>(this.getActivity(), R.layout.item_account_history, phoneHistory.toArray(new String[]{}));
                etRegisterMobile.setAdapter(phoneAdapter);
                phoneAdapter.notifyDataSetChanged();
            }

            // Runs LoadAccountsTask on the app executor, so the view setup goes on without waiting
            // for it.
            AppExecutors.getInstance().execute(new LoadAccountsTask(this));

            // Read permission and fragment are set on the Facebook button after init, so the SDK
            // delivers its result to this fragment's onActivityResult. There
            // facebookCallbackManager, fetched here, gets the first chance at it.
            this.thirdPartLogin = new ThirdPartyLoginHelper(this.getActivity());
            this.thirdPartLogin.init(false, this, facebookLoginButton, thirdPartyListener);
            facebookLoginButton.setReadPermissions(Arrays.asList("email"));
            facebookLoginButton.setFragment(this);
            facebookCallbackManager = thirdPartLogin.getCallbackManager();

            if (nextLoadingDialog == null) {
                nextLoadingDialog = new ProgressDialog2(this.getActivity());
                nextLoadingDialog.setLoadingText(getString(R.string.login_in));
                nextLoadingDialog.setCancelable(false);
            }

            // A LOGIN_WAY argument overrides the starting mode. Switching only when it differs
            // avoids a second page-view log.
            if (this.getArguments() != null) {
                int newloginWay = this.getArguments().getInt("LOGIN_WAY", 0);
                if (loginWay != newloginWay) {
                    switchLoginWay(newloginWay);
                }
            }

            // 输入内容的账号恢复
            String lastLoginAccount = ((BcrApplication) this.getActivity().getApplication()).getCurrentAccount().getEmail();
            Intent intent = this.getActivity().getIntent();
            registerFrom = intent.getIntExtra("RegisterAccountActivity.from", -1);

            // When launched from a web link, loginFrom becomes 111 and a non-empty account extra
            // replaces the candidate. Otherwise loginFrom and verifyCodeLogin come from intent
            // extras.
            if (LoginHelper.parseWebUrlExtra(this.getActivity())) {
                LoginHelper.loginFrom = 111;

                String account = intent.getStringExtra("account");
                if (!TextUtils.isEmpty(account))
                    lastLoginAccount = account;
            } else {
                LoginHelper.loginFrom = intent.getIntExtra("LoginAccountFragment.Login_from", -1);
                verifyCodeLogin = intent.getBooleanExtra("VerifyCodeLoginActivity.Login_from", false);

                // process the re-login scenario
                if ("com.pelrofen.camcard.RELOGIN".equals(intent.getAction())) {
                    this.etLoginEmail.setEnabled(false);
                    NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(R.string.app_name);
                }
            }
            fromPreOperationDialog = intent.getBooleanExtra("intent_from_pre_operation_dialog", false);
            needShareMyCard = intent.getBooleanExtra("EXTRA_NEED_SHARE_MY_CARD", false);
            syncProfile = intent.getBooleanExtra("LoginAccountFragment.EXTRA_SYNC_PROFILE", false);


            // fall back to the account saved in the preferences
            boolean accountReset = false;
            // accountReset records that the candidate came from preferences rather than the
            // current account. It later decides whether the email input stays editable.
            if (lastLoginAccount == null) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
                lastLoginAccount = sp.getString(PREFERENCE_KEY_ACCOUNT, null);
                accountReset = true;
            }
            // Empty includes a null preference value, so the default account is the last fallback.
            if (TextUtils.isEmpty(lastLoginAccount)) {
                lastLoginAccount = Util.getDefaultAccount();
            }

            // Third-party accounts are never prefilled. An email fills the email input only in
            // email mode. Anything else switches to mobile mode and is filled only if it is a
            // phone number, so an email met in mobile mode leaves both inputs empty.
            if (lastLoginAccount != null && !ThirdLoginCache.isThirdPartyAccount(lastLoginAccount)) {
                if (Util.isValidEmail(lastLoginAccount) && loginWay == 0) {
                    etLoginEmail.setText(lastLoginAccount);
                    etLoginEmail.setSelection(lastLoginAccount.length());
                    int fromAction = this.getActivity().getIntent().getIntExtra("EXTRA_FROM_IM_ACTION", 0);
                    // With loginFrom 1 (unless the IM action extra is 5) or loginFrom 7, the email
                    // input is locked unless the account came from preferences.
                    if (((LoginHelper.loginFrom == 1 && fromAction != 5))
                            || LoginHelper.loginFrom == 7) {
                        etLoginEmail.setEnabled(accountReset);
                        etLoginEmail.setFocusable(accountReset);
                    }
                } else {
                    switchLoginWay(1);
                    if (Util.isPhoneNumber(lastLoginAccount, this.getActivity())) {
                        etRegisterMobile.setText(lastLoginAccount);
                        etRegisterMobile.setSelection(lastLoginAccount.length());
                    }
                }
            }

            this.checkBoxShowAccountHistory.setChecked(showAccountHistory);

            // loginFrom 105 is the only case that shows the hint bar, carrying the cloud purchase
            // tip.
            if (LoginHelper.loginFrom == 105) {
                llLoginHint.setVisibility(View.VISIBLE);
                tvHintText.setText(R.string.c_tips_cloud_guide_purchase);
            } else {
                llLoginHint.setVisibility(View.GONE);
            }

            // prefill the login account passed by the intent
            this.extraLoginEmail = this.getActivity().getIntent().getStringExtra("extra_login_email");
            // This extra overrides the earlier prefill. An email fills the email input and selects
            // email mode; a phone number selects mobile mode first and then fills that input.
            if (this.extraLoginEmail != null && !ThirdLoginCache.isThirdPartyAccount(this.extraLoginEmail)) {
                if (Util.isValidEmail(this.extraLoginEmail)) {
                    this.etLoginEmail.setText(this.extraLoginEmail);
                    switchLoginWay(0);
                } else if (Util.isPhoneNumber(this.extraLoginEmail, getActivity())) {
                    switchLoginWay(1);
                    this.etRegisterMobile.setText(this.extraLoginEmail);
                }
                if (verifyCodeLogin) {
                    etLoginEmail.setEnabled(false);
                }
            }

            // Runs after every lock above, so in verification-code launches the email input always
            // ends enabled and focused, with the cursor after the extra account.
            if (verifyCodeLogin) {
                if (this.extraLoginEmail != null) {
                    etLoginEmail.setSelection(extraLoginEmail.length());
                }
                etLoginEmail.setEnabled(true);
                etLoginEmail.setFocusable(true);
                etLoginEmail.requestFocus();
            }

            // Attached only now, so the setText calls above do not trigger the watchers.
            etLoginEmail.addTextChangedListener(this.emailTextWatcher);
            etRegisterMobile.addTextChangedListener(this.mobileTextWatcher);
            this.checkBoxShowPwd
                    .setOnCheckedChangeListener(new PasswordVisibilityListener2(this));
        }

        // A cached view may still belong to the container of an earlier call. Adding a view that
        // already has a parent throws, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * The Facebook button is released through the helper only when both exist, and onCreateView
     * creates both together.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.facebookLoginButton != null) {
            facebookLoginButton.onDetachedFromWindow();
            if (this.thirdPartLogin != null) {
                this.thirdPartLogin.release(facebookLoginButton);
            }
        }
    }

    /**
     * On each resume, third-party login state is cleared and any exception from that is ignored.
     * Then the sign-in page is logged with a from value mapped from loginFrom: 122 gives launch,
     * 108 gives me, 101 gives sync, and anything else gives others.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((BcrApplication) getActivity().getApplication()).checkActivity(getActivity(), true);
        try {
            ThirdPartyLoginHelper.clearLoginState();
        } catch (Exception e) {
        }
        JSONObject object = new JSONObject();
        try {
            if (LoginHelper.loginFrom == 122) {
                object.put("from", "launch");
            } else if (LoginHelper.loginFrom == 108) {
                object.put("from", "me");
            } else if (LoginHelper.loginFrom == 101) {
                object.put("from", "sync");
            } else {
                object.put("from", "others");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogAgent.pageView("OS_SignIn", object);
    }

    /**
     * Moves the current mode to its password step: the next and password-mode buttons are hidden,
     * the password row and the sign-in and find-password buttons are shown, and the password field
     * gets focus. When an activity is attached it is cast to LoginActivity to call
     * enableBackToLogin.
     */
    final void showPwdLogin() {
        if (getActivity() != null) {
            ((LoginActivity) getActivity()).enableBackToLogin();
        }

        this.tvLoginPwd.setVisibility(View.GONE);
        this.tvLoginNext.setVisibility(View.GONE);
        this.rlLoginPwd.setVisibility(View.VISIBLE);
        this.etLoginPwd.requestFocus();
        this.tvLoginSignIn.setVisibility(View.VISIBLE);
        this.tvFindPwd.setVisibility(View.VISIBLE);
        if (loginWay == 0) {
            LogAgent.pageView("CCEmailLoginInputPwd_OS", null);
        }
    }

    /**
     * Uses the sign-in button's window token, so getView() must be non-null, that is, the view
     * must already exist.
     */
    final void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                View view = getView().findViewById(R.id.tv_login_sign_in);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Reapplies the current mode, which brings back the first-step layout after showPwdLogin.
     */
    public void refreshLoginWay() {
        switchLoginWay(loginWay);
    }

    /**
     * Resets to the first step, then shows the inputs and texts for the mode. 0 shows the email
     * input and the entry for switching to mobile. 1 shows the mobile input, the password-mode
     * button and the entry for switching to email. Any other value only resets the buttons but is
     * still stored in loginWay. Modes 0 and 1 also set pageName and log a page view.
     */
    private void switchLoginWay(int switchloginway) {
        Util.d(TAG, "switch login:" + switchloginway);
        this.tvLoginNext.setVisibility(View.VISIBLE);
        this.tvLoginSignIn.setVisibility(View.GONE);
        this.tvFindPwd.setVisibility(View.GONE);
        switch (switchloginway) {
            case 0:
                pageName = "CCEmailLogin_OS";
                LogAgent.pageView(pageName, null);
                this.rlLoginMobile.setVisibility(View.VISIBLE);
                this.rlLoginEmail.setVisibility(View.GONE);
                this.llMobileInput.setVisibility(View.GONE);
                this.rlEmailInput.setVisibility(View.VISIBLE);
                this.tvLoginPwd.setVisibility(View.GONE);
                this.rlLoginPwd.setVisibility(View.GONE);
                tvLoginTitle.setText(getString(R.string.cc_base_5_7_email_login_title));
                this.tvLoginNext.setText(getString(R.string.cc_base_5_7_login_next));
                tvLoginHint.setText(getString(R.string.cc_base_5_7_email_login_hint));
                break;
            case 1:
                pageName = "CCMobileVerifLogin_OS";
                LogAgent.pageView(pageName, null);

                this.tvLoginPwd.setVisibility(View.VISIBLE);
                this.rlLoginMobile.setVisibility(View.GONE);
                this.rlLoginEmail.setVisibility(View.VISIBLE);
                tvLoginNext.setText(getString(R.string.cc_659_get_verification));
                this.llMobileInput.setVisibility(View.VISIBLE);
                this.rlEmailInput.setVisibility(View.GONE);
                this.rlLoginPwd.setVisibility(View.GONE);
                tvLoginTitle.setText(getString(R.string.cc_base_5_7_mobile_login_title));
                tvLoginHint.setText(getString(R.string.cc_base_5_7_mobile_login_hint));
                break;
        }
        loginWay = switchloginway;
    }


    /**
     * Sorts the given accounts into the history sets by form, so an entry that passes both checks
     * lands in both. Then it marks the last used login method from lastLoginWay, logs it, and
     * rebuilds each dropdown with a one-character threshold and at most three entries. A null or
     * empty list changes nothing.
     */
    final void applyAccountHistory(List<String> cellphones) {
        if (cellphones != null && cellphones.size() > 0) {
            if (phoneHistory == null) {
                phoneHistory = new LinkedHashSet<>();
            }
            if (emailHistory == null) {
                emailHistory = new LinkedHashSet<>();
            }
            for (int i = 0; i < cellphones.size(); i++) {
                if (Util.isValidEmail(cellphones.get(i))) {
                    emailHistory.add(cellphones.get(i));
                }
                if (Util.isPhoneNumber(cellphones.get(i), getActivity())) {
                    phoneHistory.add(cellphones.get(i));
                }
            }
            AutoCompleteTextView edit = null;
            if (loginWay == 0) {
                edit = etLoginEmail;
            } else {
                edit = etRegisterMobile;
            }
            if (edit != null) {
                // After a Facebook login, the active input is cleared unless the user is typing in
                // it.
                if ("oauth-facebook".equals(lastLoginWay)) {
                    tvLoginFacebookUsed.setVisibility(View.VISIBLE);
                    if (!edit.isFocused()) {
                        edit.setText("");
                        edit.clearFocus();
                        etLoginEmail.clearFocus();
                    }
                } else if ("oauth-linkedin".equals(lastLoginWay)) {
                    tvLoginLinkedinUsed.setVisibility(View.VISIBLE);
                } else if ("account-email".equals(lastLoginWay)) {
                    tvLoginEmailUsed.setVisibility(View.VISIBLE);
                } else if ("account-mobile".equals(lastLoginWay)
                        || "verify_vcode-mobile".equals(lastLoginWay)) {
                    tvLoginMobileUsed.setVisibility(View.VISIBLE);
                }
            }
            LogAgent.trace(pageName, "show_last_login_way", LogAgent.json().add("status", lastLoginWay).get());

            if (emailHistory != null && emailHistory.size() > 0) {
                etLoginEmail.setThreshold(1);
                if (getActivity() != null) {
                    // Same trimming as in onCreateView: the last three entries added, newest
                    // first.
                    if (emailHistory.size() > 3) {
                        List<String> accounts = new ArrayList<String>(emailHistory);
                        Collections.reverse(accounts);
                        emailHistory = new LinkedHashSet<String>(accounts.subList(0, 3));
                    }

                    DividerListAdapter<String> emailAdapter = new DividerListAdapter<String>(this.getActivity(), R.layout.item_account_history, emailHistory.toArray(new String[]{}));
                    etLoginEmail.setAdapter(emailAdapter);
                    emailAdapter.notifyDataSetChanged();
                }
            }

            if (phoneHistory != null && phoneHistory.size() > 0) {
                etRegisterMobile.setThreshold(1);
                // Without an activity the phone adapter cannot be built, so the method ends here.
                // The email adapter above was skipped in the same case.
                if (getActivity() == null) {
                    return;
                }
                if (phoneHistory != null) {
                    if (phoneHistory.size() > 3) {
                        List<String> phoneList = new ArrayList<String>(phoneHistory);
                        Collections.reverse(phoneList);
                        phoneHistory = new LinkedHashSet<String>(phoneList.subList(0, 3));
                    }

                    DividerListAdapter<String> phoneAdapter = new DividerListAdapter<String>(this.getActivity(), R.layout.item_account_history, phoneHistory.toArray(new String[]{}));
                    etRegisterMobile.setAdapter(phoneAdapter);
                    phoneAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Static, so callers that hold only the fragment can fill the mobile input. The cursor goes to
     * min(11, length): a 14-character value puts it after the 11th character, a 5-character value
     * at the end.
     */
    static void fillMobileNumber(LoginFragment fragment, CharSequence number) {
        AutoCompleteTextView mobileInput = fragment.etRegisterMobile;
        if (mobileInput != null) {
            mobileInput.setText(number);
            // the cursor goes after at most the first 11 characters
            Selection.setSelection(fragment.etRegisterMobile.getText(), Math.min(11, fragment.etRegisterMobile.getText().length()));
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Util.info(TAG, connectionResult.getErrorCode() + connectionResult.getErrorMessage());
    }

    /**
     * Dismisses the next-step dialog and runs LoginActionTask with the status through
     * runOnUiThread, which runs it at once on the UI thread and posts it from any other thread.
     * Ignored once the activity is finishing.
     */
    @Override
    public void onResult(String status) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (nextLoadingDialog != null) {
                nextLoadingDialog.dismiss();
            }
            getActivity().runOnUiThread(new LoginActionTask(this, status));
        }
    }

    /**
     * Result of a verification-code request. Status 0 with a non-empty token opens the
     * verification step, and only in mobile mode. 211 shows its own SMS error, and any other
     * status a generic send failure. The next button is enabled again first in every case. Any
     * exception is reported to Crashlytics and does not propagate.
     */
    @Override
    public void onResultWithInfo(int status, final TianShuAPI.SendVcodeResult verifyResult) {
        try {
            if (Util.isActivityFinished(getActivity())) {
                return;
            }
            if (nextLoadingDialog != null) {
                nextLoadingDialog.dismiss();
            }
            tvLoginNext.setEnabled(true);

            if (status == 0) {
                if (verifyResult != null
                        && !TextUtils.isEmpty(verifyResult.verifyToken)) {
                    if (loginWay == 1) {
                        String account = etRegisterMobile.getText().toString().trim();
                        (( LoginActivity) this.getActivity()).showVerifyFragmentWithToken(verifyResult.verifyToken, account, countryCode, 17);

                    }
                }
            } else if (status == 211) {
                Toast.makeText(getActivity(), R.string.c_msg_send_sms_error_211,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.c_text_send_failed_title,
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Util.d(LoginFragment.this.TAG, e.toString());
        }
    }

    /**
     * Only turns a pending login into a cancelled one. With nothing pending, back leaves both
     * flags as they are.
     */
    @Override
    public void onBack() {
        if (pendingLogin) {
            pendingLogin = false;
            loginCancelled = true;
        }
    }

    /* 校验邮箱/手机号是否可用 */
    class CheckAccountTask extends AsyncTask {
        final LoginFragment fragment = LoginFragment.this;

        String account;

        Context context;

        /**
         * context must be a FragmentActivity, because onPostExecute casts it to show dialogs and
         * to start the login task.
         */
        public CheckAccountTask(Context context, String account) {
            this.context = context;
            this.account = account;
        }

        /**
         * Returns a code for onPostExecute. 1 means no account is currently held. -1 means an
         * empty normalized number or a server failure, and -2 means server error code 201. 2 means
         * the queried uid equals the current uid, 3 that it differs, and 0 that the current uid is
         * null. For example, an address with @ that is not third-party is looked up as type
         * "email", and a matching uid gives 2.
         */
        @Override
        protected Object doInBackground(Object... params) {
            if (isCancelled())
                return null;

            BcrApplication.AccountState accountState = ((BcrApplication) context
                    .getApplicationContext()).getCurrentAccount();
            if (accountState.getEmail() == null) {
                return 1;
            }

            try {
                String type;
                // The @ alone decides between email and mobile. Third-party emails skip the server
                // query.
                if (account.contains("@")) {
                    // Email accounts
                    boolean checkAccount = ThirdLoginCache.isThirdPartyAccount(account);
                    if (checkAccount) {
                        type = "oauth";
                    } else {
                        type = "email";
                    }
                } else {
                    // Mobile accounts
                    // Numbers starting with 0 are normalized first
                    if (account.startsWith("0")) {
                        // Normalization may give an empty value, which the next check turns into
                        // -1.
                        account = Util.normalizePhoneNumber(context, account).mData;
                    }

                    if (TextUtils.isEmpty(account)) {
                        return -1;
                    }

                    type = "mobile";
                }

                // This local shadows the fragment's loginAccount field. It holds the uid to
                // compare, not the account that was typed.
                String loginAccount = LoginFragment.oauthAccountMarker;

                if (!type.equals("oauth")) {
                    loginAccount = TianShuAPI.queryField(type, account);
                }

                // Both conditions require a non-null uid, so a null uid falls through to 0.
                if (accountState.getUid() != null
                        && accountState.getUid().equals(loginAccount)) {
                    return 2;
                } else if (accountState.getUid() != null
                        && !accountState.getUid().equals(loginAccount)) {
                    return 3;
                }
            } catch (TianShuException e) {
                e.printStackTrace();
                // Not registered
                if (e.getErrorCode() == 201) {
                    return -2;
                }
                return -1;
            }

            return 0;
        }

        /**
         * Codes -1 and -2 dismiss the dialog and show an error dialog. Other codes build an
         * optional message: 1 asks the user to log in first, 3 warns about keeping the current
         * account's data, and 2 and 0 need none. With a message and local cards or groups, an
         * alert is shown and the method returns, leaving the outcome to LoginAccountClickListener
         * and DismissDialogListener. Otherwise the login task starts at once.
         */
        @Override
        protected void onPostExecute(Object r) {

            // The unboxing expects a code. doInBackground returns null only when cancelled, and
            // AsyncTask then calls onCancelled instead of this method.
            int res = (Integer) r;
            if (res == -1 || res == -2) {
                if (nextLoadingDialog != null && getActivity() != null && !getActivity().isFinishing()) {
                    nextLoadingDialog.dismiss();
                }
                try {
                    LoginAccountFragment.ErrorDialogFragment messageDialogFragment = new LoginAccountFragment.ErrorDialogFragment();
                    Bundle b = new Bundle();
                    b.putString("TLE", context.getString(R.string.login_fail));
                    // Message priority: server unavailable by default, not-registered for -2, and
                    // no network overrides both. So -2 while offline shows the network error.
                    int resString = R.string.c_sync_msg_server_unavail;
                    if (res == -2) {
                        resString = R.string.c_globat_email_not_reg;
                    }
                    if (!Util.isNetworkAvailable(context)) {
                        resString = R.string.c_global_toast_network_error;
                    }

                    b.putString("MSG", context
                            .getString(resString));
                    messageDialogFragment.setArguments(b);
                    messageDialogFragment.show(((FragmentActivity) context)
                            .getSupportFragmentManager(), "LOGIN");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String msg = null;
                if (res == 1) {
                    // Names emailAccount only when useEmailAccount is set; otherwise it names the
                    // typed account.
                    msg = context.getString(R.string.c_msg_login_firstly,
                            useEmailAccount ? emailAccount : loginAccount);
                } else if (res == 2) {
                } else if (res == 3) {
                    BcrApplication.AccountState accountState = ((BcrApplication) context
                            .getApplicationContext()).getCurrentAccount();
                    msg = context.getString(R.string.c_text_keepdata_login,
                            accountState.getEmail());
                }

                // The field belongs to the fragment, so the listener created here is reused by
                // later task runs.
                if (accountCallback == null) {
                    accountCallback = new LoginAccountListener(this);
                }

                // If there are local cards or groups, confirm first
                if (msg != null) {
                    // Cards are counted first with count(_id). A null cursor or no row leaves the
                    // count at 0.
                    Cursor cursor = context.getContentResolver().query(
                            ProviderSyncHelper.CardsColumns.CONTENT_URI,
                            new String[]{"count(_id)"}, null, null, null);
                    int count = 0;
                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            count = cursor.getInt(0);
                        }
                        cursor.close();
                    }
                    // Groups are counted only when there are no cards. Confirmation is asked
                    // only when a message exists and at least one card or group is found.
                    if (count == 0) {
                        cursor = context.getContentResolver()
                                .query(ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                                        new String[]{"count(_id)"}, null, null,
                                        null);
                        if (cursor != null) {
                            if (cursor.moveToNext()) {
                                count = cursor.getInt(0);
                            }
                            cursor.close();
                        }
                    }

                    if (count > 0) {
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.remind_title)
                                .setMessage(msg)
                                .setPositiveButton(android.R.string.ok,
                                        new LoginAccountClickListener(
                                                this)).setNegativeButton(android.R.string.cancel,
                                new DismissDialogListener(this)).show();
                        return;
                    }
                }

                // With the default flags the account passed is loginAccount. emailAccount is
                // passed only when useEmailAccount is true and shouldReplaceAccount is false.
                LogAgent2.trackEvent(5040);
                LoginAccountFragment.startLoginTask(
                        (FragmentActivity) context, useEmailAccount
                                && !shouldReplaceAccount ? emailAccount
                                : loginAccount, loginPassword, accountCallback,
                        syncProfile, false);
                super.onPostExecute(r);
            }
        }

        /**
         * Posts ShowProgressTask to the UI thread. getActivity() must be non-null when the task
         * starts.
         */
        @Override
        protected void onPreExecute() {
            getActivity().runOnUiThread(new ShowProgressTask(this));
        }
    }
}
