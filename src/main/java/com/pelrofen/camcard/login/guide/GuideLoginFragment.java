/*
 * Drives the email-first sign-in screen of the guide flow. The user types an email, and
 * LoginHelper.checkAccountType answers through onResult by either revealing the password field or
 * opening GuideSetPasswordFragment. The sign-in button runs LoginCheckTask, which then hands the
 * credentials to LoginAccountFragment.startLoginTask. Third-party results arrive through
 * onActivityResult, ThirdPartyLoginCallback and socialLoginCallback, which share with this class
 * the progress dialogs, the waitingLogin and loginCancelled flags, and the static userId, token
 * and tokenExpire. The view tree is built once and reused, and the Google, Facebook, LinkedIn,
 * next and sign-in buttons are gated by the consent checkbox whenever onResume has made the
 * contract link visible.
 */
package com.pelrofen.camcard.login.guide;

import com.pelrofen.camcard.login.DividerListAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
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
import com.global.view.EditShrinkText;
import com.google.android.gms.common.ConnectionResult;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.LoginAccountFragment;
import com.pelrofen.camcard.capture.ThirdPartyLoginTask;
import com.pelrofen.camcard.login.CustomFaceBookLoginButton;
import com.pelrofen.camcard.login.LoginActivity;
import com.pelrofen.camcard.login.LoginHelper;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.thirdpartlogin.OauthLoginlinkedinActivity;
import com.pelrofen.camcard.thirdpartlogin.ThirdLoginCache;
import com.pelrofen.camcard.thirdpartlogin.ThirdPartyLoginHelper;
import com.pelrofen.camcard.thirdpartlogin.ThirdPartyLoginListener;
import com.pelrofen.common.FeatureVersionUtil;
import com.pelrofen.camcard.entity.EmailSuggestions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pelrofen.database.entitys.AccountsEntity;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import app.provider.AccountsHelper;
import com.pelrofen.camcard.gdpr.GdprManager;
import display.DisplayUtil;
import com.pelrofen.util.executor.AppExecutors;
import logging.AppLog;
import com.pelrofen.log.LogAgent2;
import ui.progress.ProgressDialog2;

/**
 * Serves as the click listener for every button wired in onCreateView, as the back listener of
 * activityProgressDialog through onBack, and as the account-type callback of the next button.
 */
public class GuideLoginFragment extends Fragment
        implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener,
        ProgressDialog2.BackListener, LoginHelper.ResultCallback {
    public static final int defaultCode = 0;

    /**
     * Non-cancelable dialog created in onCreateView and shown for email checks, password-reset
     * lookups and LoginCheckTask. ResetPasswordCallback, CancelLoginListener and the failure path
     * of socialLoginCallback also dismiss it.
     */
    ProgressDialog2 loginProgressDialog;
    /**
     * Created lazily by onActivityResult for third-party results and then reused. It is dismissed
     * when LoginCheckTask starts or when ThirdPartyLoginCallback.onLoginFailed runs.
     */
    ProgressDialog2 activityProgressDialog;
    /**
     * Login name handed to startLoginTask. The sign-in button sets it from the email field, and
     * ThirdPartyLoginCallback.onBindResult sets it to the bound account while needsAccount is
     * true. LoginCheckTask rewrites only its own copy into a parsed phone number, never this
     * field.
     */
    String account;
    /**
     * Email of the dummy user from a bind result with status 0. It replaces account when
     * bindSucceeded is true and needsAccount is false.
     */
    String dummyEmail;
    /**
     * Read by the sign-in button just before LoginCheckTask starts, then passed unchanged to
     * startLoginTask.
     */
    String password;
    /**
     * Created as a ResultBinder the first time LoginCheckTask reaches the login step, then reused.
     */
    LoginAccountFragment.LoginResultListener loginCallback;

    private EditShrinkText emailInput;
    private EditShrinkText pwdInput;

    private TextView nextButton;
    private TextView signInButton;
    private TextView pwdLoginButton;
    private TextView findPwdButton;

    private RelativeLayout googleLayout;
    private RelativeLayout mobileLoginLayout;
    private RelativeLayout facebookLayout;
    private RelativeLayout linkedinLayout;
    private RelativeLayout pwdLayout;
    private RelativeLayout emailInputLayout;

    private LinearLayout otherLoginLayout;
    /**
     * Ordered, duplicate-free set of past emails for the drop-down. onCreateView fills it and
     * trims it to three entries.
     */
    private LinkedHashSet<String> emailHistory;

    private CheckBox agreeCheckBox;
    private TextView privacyText;
    private LinearLayout contractsLink;
    private Animation shakeAnimation;
    private View rootView;

    private CustomFaceBookLoginButton facebookButton;
    private CallbackManager facebookCallbackManager;
    /**
     * Read from the launching intent, with -1 when the extra is missing. Only the value 0 sends
     * request 110 to LoginHelper.goToMeFragment; any other value returns RESULT_OK instead.
     */
    private int fromType = 0;

    private ThirdPartyLoginHelper thirdPartyLogin;

    private final String TAG = "LoginFragment";
    /**
     * Read from the launching intent with a default of false, and forwarded to
     * LoginAccountFragment.startLoginTask.
     */
    boolean syncProfile = false;
    /**
     * waitingLogin is true while activityProgressDialog is shown for a third-party result. onBack
     * clears it and sets loginCancelled, which makes the next LoginCheckTask cancel itself in
     * onPreExecute and reset the flag.
     */
    private boolean waitingLogin = false;
    private boolean loginCancelled = false;
    /**
     * True while the drop-down holds the email history, and false after the watcher swapped in
     * suggestions. This lets the watcher restore the history once, when the '@' disappears from
     * the text.
     */
    private boolean historyShown = true;
    /**
     * Mirrors the consent checkbox through the listener set in onCreateView, and starts false.
     */
    boolean agreeChecked;

    /** 第三方登录后绑定服务器返回的user_id */
    static String userId;
    /** 第三方登录后绑定服务器返回的token */
    static String token;
    /** 第三方登录后绑定服务器返回Token过期时间 */
    static long tokenExpire;
    /**
     * Set to true by onBindResult for any bind status, including statuses it then ignores; no code
     * here sets it back. needsAccount, below it, likewise only ever turns false.
     */
    Boolean bindSucceeded = false;
    /** 第三方登录后绑定服务器返回，绑定的是dumy用户时为false */
    Boolean needsAccount = true;
    /**
     * Sent as LOGIN_ISO by ResetPasswordRunnable; no code here changes it.
     */
    String countryCode = "86";

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // Only logs the failure; the error code and message are joined without a separator.
        AppLog.i(TAG, result.getErrorCode() + result.getErrorMessage());
    }

    /**
     * Shared by both input fields but acts only on the tag "email". It offers suggestions after a
     * trailing '@' and switches back to the stored history once the text no longer holds '@'.
     */
    private EditShrinkText.TextChanger emailTextWatcher = new EditShrinkText.TextChanger() {
        @Override
        public void onTextChanged(String text, String tag) {
            if (!tag.equals("email") || text == null) {
                return;
            }
            int textLen = text.length();
            if (textLen <= 0) {
                return;
            }
            if (text.contains("@")) {
                // Suggestions are rebuilt only when the last character is '@': "ann@" triggers a
                // rebuild but "ann@g" does not, so later characters keep the adapter built at the
                // '@'.
                if ("@".equals(text.subSequence(textLen - 1, textLen))) {
                    DividerListAdapter<String> autoCompleteAdapter = new DividerListAdapter<>(getActivity(),
                            R.layout.item_account_history, EmailSuggestions.build(text));
                    emailInput.getEtInfo().setAdapter(autoCompleteAdapter);
                    autoCompleteAdapter.notifyDataSetChanged();
                    historyShown = false;
                }
                // When the adapter reports exactly one item and that item equals the typed text,
                // the drop-down is closed.
                if (emailInput.getEtInfo().getAdapter() != null && emailInput.getEtInfo().getAdapter().getCount() == 1) {
                    Object as = emailInput.getEtInfo().getAdapter().getItem(0);
                    if (text.equals(as)) {
                        emailInput.getEtInfo().dismissDropDown();
                    }
                }
            } else if (!historyShown && emailHistory != null) {
                // Reached only after suggestions replaced the history. The set is cut to its first
                // three entries before being shown again.
                if (emailHistory.size() > 3) {
                    ArrayList<String> tmpList = new ArrayList<>(emailHistory);
                    emailHistory = new LinkedHashSet<>(tmpList.subList(0, 3));
                }
                String[] emailHistoryArray = emailHistory.toArray(new String[0]);
                DividerListAdapter<String> autoCompleteAdapter = new DividerListAdapter<>(getActivity(),
                        R.layout.item_account_history, emailHistoryArray);
                emailInput.getEtInfo().setAdapter(autoCompleteAdapter);
                // A threshold of 1 lets the history drop down after a single typed character.
                emailInput.getEtInfo().setThreshold(1);
                historyShown = true;
            }
        }

        @Override
        public boolean shouldIntercept(String tag) {
            return false;
        }

        @Override
        public void onEyeClicked() {
            LogAgent.action("CCEmailLoginInputPwdNew_OS", "click_display_eye", null);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook callback manager sees every result first, and nothing below runs for a
        // result it consumes.
        if (facebookCallbackManager.onActivityResult(requestCode, resultCode, data)) {
            // A cancelled Facebook result shows no progress dialog.
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            // The progress dialog is created once and reused. Registering this as cancel callback
            // lets onBack mark the pending login as abandoned.
            if (activityProgressDialog == null) {
                activityProgressDialog = new ProgressDialog2(getActivity());
                activityProgressDialog.setMessage(getString(R.string.login_in));
            }
            // The flags are reset only when the dialog is not already up, so a second result that
            // arrives while it is showing keeps the current state.
            if (!activityProgressDialog.isShowing()) {
                activityProgressDialog.setBackListener(this);
                waitingLogin = true;
                loginCancelled = false;
                activityProgressDialog.show();
            }
            return;
        }
        // Results for request 1629 show the same progress dialog and are passed to
        // thirdPartyLogin.handleSignInResult, whatever their result code.
        if (requestCode == 1629) {
            if (activityProgressDialog == null) {
                activityProgressDialog = new ProgressDialog2(getActivity());
                activityProgressDialog.setMessage(getString(R.string.login_in));
            }
            if (!activityProgressDialog.isShowing()) {
                activityProgressDialog.setBackListener(this);
                waitingLogin = true;
                loginCancelled = false;
                activityProgressDialog.show();
            }
            thirdPartyLogin.handleSignInResult(data);
        } else {
            // All other requests are handled by result code. Nearly every RESULT_OK case finishes
            // the activity, some after first setting RESULT_OK on it.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    if (102 == requestCode) {
                        getActivity().finish();
                    } else if (103 == requestCode) {
                        getActivity().finish();
                    } else if (requestCode == 200) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else if (requestCode == 101) {
                        // Request 101 goes to the Me screen only when LoginHelper.loginFrom is
                        // 120; otherwise the caller receives RESULT_OK.
                        if (LoginHelper.loginFrom == 120) {
                            LoginHelper.goToMeFragment(getActivity());
                            getActivity().finish();
                        } else {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    } else if (requestCode == 110) {
                        if (fromType == 0) {
                            LoginHelper.goToMeFragment(getActivity());
                            getActivity().finish();
                        } else {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    } else if (requestCode == 100) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else if (requestCode == 104) {
                        // Request 104 forwards the returned intent to the caller.
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    } else if (requestCode == 125) {
                        String linkedInToken = data.getStringExtra("TOKEN");
                        if (activityProgressDialog == null) {
                            activityProgressDialog = new ProgressDialog2(getActivity());
                            activityProgressDialog.setMessage(getString(R.string.login_in));
                        }
                        if (!activityProgressDialog.isShowing()) {
                            activityProgressDialog.setBackListener(this);
                            waitingLogin = true;
                            loginCancelled = false;
                            activityProgressDialog.show();
                        }
                        thirdPartyLogin.loginWithLinkedin(linkedInToken);
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    // Request 110 is handled the same way whether it returns RESULT_OK or
                    // RESULT_CANCELED; every other cancelled request does nothing.
                    if (requestCode == 110) {
                        if (fromType == 0) {
                            LoginHelper.goToMeFragment(getActivity());
                            getActivity().finish();
                        } else {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive after the activity has finished or is finishing are dropped.
        if (Util.isActivityFinished(getActivity())) {
            return;
        }
        int id = v.getId();
        if (id == R.id.rl_login_google) {
            LogAgent.action("CCEmailLoginNew_OS", "click_google_account_login", null);
            // Consent gate shared by several buttons. When the contract link is visible and the
            // box is unchecked, the link shakes and a toast asks for agreement instead of starting
            // the login.
            if (contractsLink.getVisibility() == View.VISIBLE && !agreeChecked) {
                contractsLink.startAnimation(shakeAnimation);
                showAgreeToast();
            } else {
                thirdPartyLogin.startGoogleLogin(this, "CCEmailLoginNew_OS");
            }
        } else if (id == R.id.tv_login_sign_in) {
            LogAgent.action("CCEmailLoginInputPwdNew_OS", "click_login", null);
            if (contractsLink.getVisibility() == View.VISIBLE && !agreeChecked) {
                contractsLink.startAnimation(shakeAnimation);
                showAgreeToast();
                return;
            }
            // LoginHelper.validatePassword runs before the network and account checks. On failure
            // the cursor moves to the end of the password field.
            String verifyPwd = pwdInput.getEtInfo().getText().toString();
            if (!LoginHelper.validatePassword(getActivity(), verifyPwd, false)) {
                pwdInput.getEtInfo().requestFocus();
                pwdInput.getEtInfo().setSelection(pwdInput.getEtInfo().length());
                return;
            }

            hideSoftInput();
            if (!Util.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
                return;
            }
            password = pwdInput.getEtInfo().getText().toString();
            // The account is trimmed and must be either a valid email or a phone number, while the
            // password is read untrimmed.
            account = emailInput.getEtInfo().getText().toString().trim();
            if (!Util.isValidEmail(account) && !Util.isPhoneNumber(account)) {
                Toast.makeText(getActivity().getApplicationContext(),
                        getString(R.string.c_login_username_form_error), Toast.LENGTH_SHORT).show();
                emailInput.getEtInfo().requestFocus();
                return;
            }

            if (!Util.isValidPassword(password)) {
                Toast.makeText(getActivity().getApplicationContext(),
                        getString(R.string.pwd_format_wrong), Toast.LENGTH_SHORT).show();
                emailInput.getEtInfo().requestFocus();
                return;
            }

            // LoginCheckTask runs on the shared AppExecutors executor. It compares the entered
            // account with the current account before logging in.
            LoginCheckTask loginCheckTask = new LoginCheckTask(getActivity(), account);
            loginCheckTask.executeOnExecutor(AppExecutors.get());
        } else if (id == R.id.tv_login_next) {
            hideSoftInput();
            if (!Util.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
                return;
            } else if (contractsLink.getVisibility() == View.VISIBLE && !agreeChecked) {
                contractsLink.startAnimation(shakeAnimation);
                showAgreeToast();
                return;
            }
            // The progress dialog is shown before the email is validated. It is dismissed again on
            // the empty-email path, by onCancel, or by onResult.
            loginProgressDialog.show();
            LogAgent.action("CCEmailLoginNew_OS", "click_submit", null);
            final String email;
            // An invalid email shows a toast and becomes "", which the emptiness check below turns
            // into an early return.
            if (Util.isValidEmail(emailInput.getEtInfo().getText().toString().trim())) {
                email = emailInput.getEtInfo().getText().toString().trim();
            } else {
                Util.showToast(getActivity().getApplicationContext(), 0, getString(R.string.cc_base_5_7_please_input_correct_email));
                emailInput.getEtInfo().requestFocus();
                email = "";
            }

            if (TextUtils.isEmpty(email)) {
                loginProgressDialog.dismiss();
                return;
            }

            // When confirmEmail returns true this handler stops. The account check then runs only
            // from onConfirm, which also disables the next button, while onCancel just dismisses
            // the progress.
            if (Util.confirmEmail(email, getActivity(), new Util.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    LoginHelper.checkAccountType(getActivity(), email, GuideLoginFragment.this);
                    nextButton.setEnabled(false);
                }

                @Override
                public void onCancel() {
                    loginProgressDialog.dismiss();
                }
            })) {
                return;
            }

            LoginHelper.checkAccountType(getActivity(), email, this);
            // The button stays disabled until onResult re-enables it, so repeated taps
            // cannot start parallel checks.
            nextButton.setEnabled(false);

        } else if (id == R.id.rl_login_mobile) {
            LogAgent.action("CCLoginRegisterOS", "click_sign_in_with_phone", null);
            LogAgent.action("CCEmailLoginNew_OS", "click_mobile_login", null);
            // Phone login opens LoginActivity with LOGIN_WAY set to 1. The cast requires the host
            // to be a GuideLoginActivity.
            GuideLoginActivity activity = (GuideLoginActivity) getActivity();
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("LOGIN_WAY", 1);
            activity.startActivity(intent);
        } else if (id == R.id.rl_login_facebook) {
            // Whenever a context is available, a notice dialog is shown and the handler returns.
            // The consent check and the Facebook button click below therefore run only without a
            // context.
            if (getContext() != null) {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.cc_base_6_23_facebook_disable_title)
                        .setMessage(R.string.cc_base_6_23_facebook_disable_message)
                        .setPositiveButton(R.string.ok, new DismissDialogListener())
                        .show();
                return;
            }
            LogAgent.action("CCEmailLoginNew_OS", "click_facebook_account_login", null);
            if (contractsLink.getVisibility() == View.VISIBLE && !agreeChecked) {
                contractsLink.startAnimation(shakeAnimation);
                showAgreeToast();
                return;
            }
            // The Facebook button's result comes back through facebookCallbackManager in
            // onActivityResult and through thirdPartyCallback.
            facebookButton.performClick();
        } else if (id == R.id.rl_login_linkedin) {
            if (contractsLink.getVisibility() == View.VISIBLE && !agreeChecked) {
                contractsLink.startAnimation(shakeAnimation);
                showAgreeToast();
                return;
            }
            // Request code 125 ties this launch to the token branch in onActivityResult.
            startActivityForResult(new Intent(getActivity(), OauthLoginlinkedinActivity.class), 125);
        } else if (id == R.id.tv_login_pwd) {
            showPasswordInput();
        } else if (id == R.id.tv_find_pwd) {
            LogAgent.action("CCEmailLoginInputPwdNew_OS", "click_find_pwd_retrieve", null);
            // Password reset looks up the trimmed typed account. ResetPasswordCallback then either
            // opens LoginActivity to set a password or reports that the email is not registered.
            final String account = emailInput.getEtInfo().getText().toString().trim();
            if (loginProgressDialog == null) {
                loginProgressDialog = new ProgressDialog2(getActivity());
            }
            loginProgressDialog.show();
            LoginHelper.checkAccountType(getActivity(), account, new ResetPasswordCallback(this, account));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view tree and its listeners are built only on the first call. Later calls reuse
        // rootView, so field state such as the history set survives view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_guide_login, container, false);
            nextButton = rootView.findViewById(R.id.tv_login_next);
            signInButton = rootView.findViewById(R.id.tv_login_sign_in);
            findPwdButton = rootView.findViewById(R.id.tv_find_pwd);
            googleLayout = rootView.findViewById(R.id.rl_login_google);
            mobileLoginLayout = rootView.findViewById(R.id.rl_login_mobile);
            facebookLayout = rootView.findViewById(R.id.rl_login_facebook);
            linkedinLayout = rootView.findViewById(R.id.rl_login_linkedin);
            facebookButton = rootView.findViewById(R.id.lb_facebook);
            pwdLayout = rootView.findViewById(R.id.rl_login_pwd);
            emailInputLayout = rootView.findViewById(R.id.rl_login_email_input);
            pwdLoginButton = rootView.findViewById(R.id.tv_login_pwd);
            shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.checkbox_shake);
            agreeCheckBox = rootView.findViewById(R.id.check_contracts_box);
            otherLoginLayout = rootView.findViewById(R.id.ll_other_login_methods);
            privacyText = rootView.findViewById(R.id.privacy_agreement);
            emailInput = new EditShrinkText(getActivity(),
                    getString(R.string.cc_base_6_19_email_address), "", false);
            // The password hint depends on the login state when the view is created;
            // showPasswordInput later replaces it with the input-password hint.
            String blank = getString(Util.isNotLoggedIn(getActivity()) ? R.string.cc_base_6_19_create_pwd : R.string.cc_base_6_19_input_pwd);
            pwdInput = new EditShrinkText(getActivity(), blank, "", false);
            pwdInput.setPasswordMode();
            pwdLayout.addView(pwdInput);
            emailInputLayout.addView(emailInput);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pwdInput.setLayoutParams(layoutParams);
            emailInput.setLayoutParams(layoutParams);
            try {
                String agree = getString(R.string.cc_base_6_12_agree,
                        getString(R.string.label_term_of_service),
                        getString(R.string.label_privacy_policy));
                String termsOfService = getString(R.string.label_term_of_service);
                String privacyPolicy = getString(R.string.label_privacy_policy);
                // Both labels are located in the formatted agreement text with indexOf. If either
                // is missing, setSpan receives -1 and throws, and the catch below leaves the text
                // without links.
                int termsOfServiceIndex = agree.indexOf(termsOfService);
                int privacyPolicyIndex = agree.indexOf(privacyPolicy);
                SpannableString spannableString = new SpannableString(agree);
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_blue_service_and_privacy));
                spannableString.setSpan(blueSpan, termsOfServiceIndex, termsOfServiceIndex + termsOfService.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(blueSpan, privacyPolicyIndex, privacyPolicyIndex + privacyPolicy.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // TermsOfServiceSpan and PrivacyPolicySpan cover the same ranges as the colour.
                // LinkMovementMethod below is what delivers taps to the spans, and the transparent
                // highlight hides the press colour.
                spannableString.setSpan(new TermsOfServiceSpan(this), termsOfServiceIndex, termsOfServiceIndex + termsOfService.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new PrivacyPolicySpan(this), privacyPolicyIndex, privacyPolicyIndex + privacyPolicy.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                privacyText.setHighlightColor(Color.TRANSPARENT);
                privacyText.setMovementMethod(LinkMovementMethod.getInstance());
                privacyText.setText(spannableString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The email field starts from the value kept in LoginGuideCache.
            emailInput.setValue(LoginGuideCache.getInstance().getGuideInfoData().getEmail());
            contractsLink = rootView.findViewById(R.id.check_contracts_link);
            agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> agreeChecked = isChecked);
            // These eight views share this fragment as their click listener, and onClick
            // dispatches by view id.
            for (View button : new View[]{nextButton, signInButton, findPwdButton,
                    mobileLoginLayout, facebookLayout, linkedinLayout, pwdLoginButton, googleLayout}) {
                button.setOnClickListener(this);
            }
            emailInput.getEtInfo().setDropDownAnchor(R.id.rl_login_email_input);
            if (emailHistory == null) {
                emailHistory = new LinkedHashSet<>();
            }
            // The history is Util.getEmailHistory followed by valid local-account emails not
            // already listed, in that order.
            ArrayList<String> emailHistoryList = Util.getEmailHistory(getActivity());
            List<AccountsEntity> localAccounts = AccountsHelper.queryAll(getActivity().getApplicationContext());
            if (localAccounts != null) {
                for (AccountsEntity accountInfo : localAccounts) {
                    String email = accountInfo.getEmail();
                    if (!TextUtils.isEmpty(email) && !emailHistoryList.contains(email) && Util.isValidEmail(email)) {
                        emailHistoryList.add(email);
                    }
                }
            }

            // Example: five stored emails a, b, c, d, e become e, d, c after the reverse and the
            // cut to three. With three or fewer entries the set keeps its insertion order.
            if (emailHistoryList.size() > 0) {
                int historySize = emailHistoryList.size();
                for (int i = 0; i < historySize; i++) {
                    emailHistory.add(emailHistoryList.get(i));
                }
                if (emailHistory.size() > 3) {
                    AppLog.i(TAG, "initEmailAutoCompleteAdapter_mEmailHistorySet size" + emailHistory.size());
                    ArrayList<String> tmpList = new ArrayList<>(emailHistory);
                    // 最近使用的在前面
                    Collections.reverse(tmpList);
                    emailHistory = new LinkedHashSet<>(tmpList.subList(0, 3));
                }
                String[] emailHistoryArray = emailHistory.toArray(new String[0]);
                DividerListAdapter<String> autoCompleteAdapter = new DividerListAdapter<>(getActivity(),
                        R.layout.item_account_history, emailHistoryArray);
                emailInput.getEtInfo().setAdapter(autoCompleteAdapter);
                autoCompleteAdapter.notifyDataSetChanged();
            }
            // The helper binds thirdPartyCallback to the Facebook button and supplies the callback
            // manager that onActivityResult consults first. The button requests only the email
            // permission.
            thirdPartyLogin = new ThirdPartyLoginHelper(getActivity());
            thirdPartyLogin.bindFacebookButton(facebookButton, thirdPartyCallback);
            facebookButton.setReadPermissions(Arrays.asList("email"));
            facebookButton.setFragment(this);
            facebookCallbackManager = thirdPartyLogin.getCallbackManager();

            // The dialog is created non-cancelable, so the back key does not close it; code
            // elsewhere dismisses it explicitly.
            if (loginProgressDialog == null) {
                loginProgressDialog = new ProgressDialog2(getActivity());
                loginProgressDialog.setMessage(getString(R.string.login_in));
                loginProgressDialog.setCancelable(false);
            }
            ((BcrApplication) getActivity().getApplication()).getCurrentAccount();
            Intent intent = getActivity().getIntent();
            fromType = intent.getIntExtra("RegisterAccountActivity.from", -1);
            syncProfile = intent.getBooleanExtra("LoginAccountFragment.EXTRA_SYNC_PROFILE", false);

            emailInput.addTextChanger(emailTextWatcher, "email");
            pwdInput.setTextChanger(emailTextWatcher);
        }
        // A reused rootView may still be attached to a previous container, so it is detached
        // before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void showPasswordInput() {
        // The page-view event is logged only while the fragment is valid, but the view changes
        // below run regardless.
        if (!DisplayUtil.isFragmentInvalid(this)) {
            LogAgent.pageView("CCEmailLoginInputPwdNew_OS", LogAgent.json().add("islogin",
                    !Util.isNotLoggedIn(getContext()) ? 1 : 0).add("flow_path", LoginGuideCache.getInstance().isInCreateCardNewProcess ? "new" : "old").get());
        }
        // Switches from the email step to the password step. The next button, the password-login
        // button and the other login methods are hidden, and the sign-in and forgot-password
        // buttons appear.
        pwdLoginButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        pwdLayout.setVisibility(View.VISIBLE);
        pwdInput.getEtInfo().requestFocus();
        signInButton.setVisibility(View.VISIBLE);
        findPwdButton.setVisibility(View.VISIBLE);
        otherLoginLayout.setVisibility(View.GONE);
        pwdInput.setHint(getString(R.string.cc_base_6_19_input_pwd));
        LogAgent.trace("CCLoginRegisterOS", "show_input_password", null);
        LogAgent.trace("CCEmailLoginInputPwdNew_OS", "show_input_password", null);
    }

    void hideSoftInput() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The sign-in button's window token identifies the window whose keyboard is
                // closed.
                imm.hideSoftInputFromWindow(getView().findViewById(R.id.tv_login_sign_in).getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the Facebook button binding made in onCreateView.
        if (facebookButton != null) {
            facebookButton.onDetachedFromWindow();
            if (thirdPartyLogin != null) {
                thirdPartyLogin.release(facebookButton);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogAgent.trace("CCEmailLoginNew_OS", "show_email_login", null);
        GdprManager checker = GdprManager.getInstance();
        FragmentActivity activity = getActivity();
        // The consent link, and with it the consent gate in onClick, is shown for EU country codes
        // or when FeatureVersionUtil.isAgreementVersion is true. It is re-evaluated on every
        // resume.
        if (!checker.isEuCountry(Util.getCountryCode(activity)) && !FeatureVersionUtil.isAgreementVersion()) {
            contractsLink.setVisibility(View.GONE);
        } else {
            contractsLink.setVisibility(View.VISIBLE);
        }

        // Records step 2 in LoginGuideCache each time the screen resumes.
        LoginGuideCache.getInstance().encodeStep(2);
    }

    private void showAgreeToast() {
        // Builds a custom-layout toast centred on screen; any failure while building it is logged
        // and swallowed.
        try {
            View layout = getLayoutInflater().inflate(R.layout.view_custom_toast,
                    (ViewGroup) getActivity().findViewById(R.id.mkToast));
            TextView text = layout.findViewById(R.id.toastMsg);
            text.setText(getString(R.string.cc_base_6_12_check_agree));
            Toast toast = new Toast(getContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.e(TAG, e.toString());
        }
    }

    /**
     * Static setter used by ThirdPartyLoginCallback. The value is shared by all instances and read
     * by LoginCheckTask for oauth accounts.
     */
    static void setUserId(String userId) {
        GuideLoginFragment.userId = userId;
    }

    /**
     * Does nothing; only onResult acts on the account-type check.
     */
    @Override
    public void onResultWithInfo(int errCode, TianShuAPI.SendVcodeResult result) {

    }

    @Override
    public void onBack() {
        // Only a back press during a pending third-party wait marks the wait cancelled; other back
        // presses leave both flags unchanged.
        if (waitingLogin) {
            waitingLogin = false;
            loginCancelled = true;
        }
    }

    @Override
    public void onResult(String accountName) {
        // Returns early when the fragment is detached or the activity is finishing, before
        // touching the dialog or the views.
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        if (loginProgressDialog != null) {
            loginProgressDialog.dismiss();
        }
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise.
        getActivity().runOnUiThread(() -> {
            nextButton.setEnabled(true);
            // A non-empty account name shows the password step. An empty one opens
            // GuideSetPasswordFragment with VERIFY_TYPE 18 and the trimmed email, added to the
            // back stack.
            if (!TextUtils.isEmpty(accountName)) {
                showPasswordInput();
                return;
            } else if (!Util.isActivityFinished(getActivity())) {
                GuideLoginActivity activity = (GuideLoginActivity) getActivity();
                String email = emailInput.getEtInfo().getText().toString().trim();
                LogAgent.pageView("CCEmailCreatePwdNew_OS", LogAgent.json().
                        add("islogin", !Util.isNotLoggedIn(activity) ? 1 : 0).
                        add("flow_path", LoginGuideCache.getInstance().isInCreateCardNewProcess ? "new" : "old").
                        get());
                Fragment fragment = new GuideSetPasswordFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("VERIFY_TYPE", 18);
                bundle.putString("account", email);
                fragment.setArguments(bundle);
                // commitAllowingStateLoss lets the swap go through even after state has been
                // saved, at the cost of losing it on restore.
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        });
    }

    /**
     * Checks the entered account against the current account before logging in. doInBackground
     * returns 1 when the current account has no email, and 2 or 3 when its uid equals or differs
     * from the account's user id. It returns 0 when the current uid is null, -1 for an empty phone
     * number or a server error, and -2 for server error code 201.
     */
    final class LoginCheckTask extends AsyncTask<Object, Void, Integer> {
        final GuideLoginFragment fragment = GuideLoginFragment.this;
        Context context;
        String account;

        public LoginCheckTask(FragmentActivity activity, String account) {
            context = activity;
            this.account = account;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute already runs on the UI thread, so this block executes immediately,
            // before doInBackground is scheduled.
            getActivity().runOnUiThread(() -> {
                if (activityProgressDialog != null && activityProgressDialog.isShowing()) {
                    activityProgressDialog.dismiss();
                }
                // A back press during a third-party wait cancels this task here. doInBackground
                // then returns at once, and as a cancelled AsyncTask the task delivers onCancelled
                // instead of onPostExecute.
                if (loginCancelled) {
                    loginCancelled = false;
                    this.cancel(true);
                    return;
                }
                if (waitingLogin) {
                    waitingLogin = false;
                }
                if (loginProgressDialog == null) {
                    loginProgressDialog = new ProgressDialog2(getActivity());
                    loginProgressDialog.setMessage(getString(R.string.login_in));
                    loginProgressDialog.setCancelable(false);
                }
                loginProgressDialog.show();
                super.onPreExecute();
            });
        }

        @Override
        protected Integer doInBackground(Object[] params) {
            if (isCancelled()) {
                return null;
            }
            BcrApplication.AccountState info = ((BcrApplication) context.getApplicationContext()).getCurrentAccount();
            String userEmail = info.getEmail();
            // No email on the current account yields 1 without any server call.
            if (userEmail == null) {
                return 1;
            }
            try {
                String type = "email";
                // Accounts containing '@' are emails, or oauth when ThirdLoginCache marks them as
                // third-party. All others are phone numbers: a leading 0 is rewritten through
                // Util.parsePhoneNumber, and an empty result gives -1.
                if (account.contains("@")) {
                    if (ThirdLoginCache.isThirdPartyAccount(account)) {
                        type = "oauth";
                    }
                } else {
                    if (account.startsWith("0")) {
                        account = Util.parsePhoneNumber(context, -1, account).mData;
                    }
                    if (TextUtils.isEmpty(account)) {
                        return -1;
                    }
                    type = "mobile";
                }

                // Oauth accounts use the static userId from the last bind result, while every
                // other type asks TianShuAPI.queryField for the user id.
                String user_id = userId;
                if (!type.equals("oauth")) {
                    user_id = TianShuAPI.queryField(type, account);
                }

                // Example: a current uid "42" with a queried id "42" gives 2, and with id "7"
                // gives 3. A null current uid falls through to 0.
                if (info.getUid() != null && info.getUid().equals(user_id)) {
                    return 2;
                } else if (info.getUid() != null && !info.getUid().equals(user_id)) {
                    return 3;
                }
            } catch (TianShuException e) {
                e.printStackTrace();
                // Server error code 201 maps to -2, shown as not registered, and every other
                // server error maps to -1.
                if (e.getErrorCode() == 201) {
                    return -2;
                } else {
                    return -1;
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Error results dismiss the progress and show ErrorDialogFragment. The message is
            // server-unavailable, or not-registered for -2, and the network error replaces either
            // one whenever the network is down.
            if (result == -1 || result == -2) {
                if (loginProgressDialog != null && getActivity() != null && !getActivity().isFinishing()) {
                    loginProgressDialog.dismiss();
                }
                try {
                    LoginAccountFragment.ErrorDialogFragment dialog = new LoginAccountFragment.ErrorDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("TLE", context.getString(R.string.login_fail));
                    int msgRes = R.string.c_sync_msg_server_unavail;
                    if (result == -2) {
                        msgRes = R.string.c_globat_email_not_reg;
                    }
                    if (!Util.isNetworkAvailable(context)) {
                        msgRes = R.string.c_global_toast_network_error;
                    }
                    bundle.putString("MSG", context.getString(msgRes));
                    dialog.setArguments(bundle);
                    dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "LOGIN");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Results 1 and 3 carry a warning. Result 1 names the account being logged into,
                // using dummyEmail whenever bindSucceeded is true, and result 3 names the current
                // account's email. Results 0 and 2 log in without any warning.
                String msg = null;
                if (result == 1) {
                    msg = context.getString(R.string.c_msg_login_firstly, bindSucceeded ? dummyEmail : GuideLoginFragment.this.account);
                } else if (result == 3) {
                    BcrApplication.AccountState infox = ((BcrApplication) context.getApplicationContext()).getCurrentAccount();
                    msg = context.getString(R.string.c_text_keepdata_login, infox.getEmail());
                }

                if (loginCallback == null) {
                    loginCallback = new ResultBinder(this);
                }

                if (msg != null) {
                    // Cards are counted first, and contacts only when there are no cards; either
                    // count above zero means there is local data.
                    Cursor c = context.getContentResolver().query(CardContract.Cards.CONTENT_URI, new String[] {"count(_id)"}, null, null, null);
                    int count = 0;
                    if (c != null) {
                        if (c.moveToNext()) {
                            count = c.getInt(0);
                        }
                        c.close();
                    }
                    if (count == 0) {
                        c = context.getContentResolver().query(CardContract.Contacts.CONTENT_URI, new String[]{"count(_id)"}, null, null, null);
                        if (c != null) {
                            if (c.moveToNext()) {
                                count = c.getInt(0);
                            }
                            c.close();
                        }
                    }
                    // With local data, the warning dialog takes over and the method returns,
                    // handing this task to KeepDataConfirmListener and KeepDataCancelListener.
                    // Without local data, the login starts directly.
                    if (count > 0) {
                        (new AlertDialog.Builder(context))
                                .setTitle(R.string.remind_title)
                                .setMessage(msg)
                                .setPositiveButton(android.R.string.ok, new KeepDataConfirmListener(this))
                                .setNegativeButton(android.R.string.cancel, new KeepDataCancelListener(this))
                                .create().show();
                        return;
                    }
                }

                LogAgent2.log(5040);
                // The dummy email is used only after a bind that ended with a dummy user.
                // Otherwise the fragment's account, not the task's parsed copy, is logged in with
                // the entered password.
                LoginAccountFragment.startLoginTask((FragmentActivity) context,
                        bindSucceeded && !needsAccount ? dummyEmail : GuideLoginFragment.this.account,
                        password, loginCallback, syncProfile, false);
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Passed to the Facebook button binding in onCreateView.
     */
    ThirdPartyLoginListener thirdPartyCallback = new ThirdPartyLoginCallback(this);

    /**
     * Completes a social login run by ThirdPartyLoginTask, which is started by
     * ThirdPartyLoginCallback.onAuthorized or by ConfirmBindListener.
     */
    ThirdPartyLoginTask.Callback socialLoginCallback = new ThirdPartyLoginTask.Callback() {
        @Override
        public void onSuccess(String loginType) {
            LogAgent.trace("CCEmailLoginNew_OS", "three_party_login_successfully",
                    LogAgent.json().add("login_type", loginType).get());
            // Nothing runs once the activity is gone, including the profile-key and VIP steps.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            BcrApplication application = (BcrApplication) getActivity().getApplication();
            String account = application.getCurrentAccount().getEmail();
            LogAgent2.log(101210);
            // A failure in the success handler only dismisses the progress. The profile key and
            // VIP inheritance steps still run.
            try {
                // The current account's email, read after the task succeeded, is the account that
                // gets verified and later receives the profile key.
                LoginAccountFragment.verifyBindAccount(account, GuideLoginFragment.this,
                        loginProgressDialog, LoginHelper.loginFrom, false);
            } catch (Exception e) {
                if (loginProgressDialog != null && getActivity() != null && !getActivity().isFinishing()) {
                    loginProgressDialog.dismiss();
                }
                e.printStackTrace();
            }

            // The profile key is read 200 ms later on the looper of the calling thread.
            new Handler().postDelayed(new ProfileKeyRunnable(account), 200);
            LoginHelper.syncVipAccount(BcrApplication.getAppInstance());
        }

        @Override
        public void onFailure(String loginType) {
            try {
                LogAgent.trace("CCEmailLoginNew_OS", "three_party_login_failed",
                        LogAgent.json().add("login_type", loginType).get());
                // The failure toast is skipped when the activity is gone, and any exception here
                // is logged and ignored.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                Toast.makeText(getActivity(), getActivity().getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
