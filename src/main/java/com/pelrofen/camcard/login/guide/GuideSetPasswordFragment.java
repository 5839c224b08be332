/*
 * Lets a user create a password for an email account during the guide's registration. The screen
 * shows the account as read-only, plus a password field, and the sign-in button is enabled only
 * while the password is non-empty. RegisterTask sends the registration through TianShuAPI off the
 * main thread, caches the inputs in default SharedPreferences and returns an error code.
 * onPostExecute maps that code to a toast, or on success posts message 1 to the handler, which
 * opens VerifyFragment on the back stack. The task writes emailPostal, the handler reads it, and
 * the handler also reads the password straight from passwordInput.
 */
package com.pelrofen.camcard.login.guide;

import com.pelrofen.camcard.login.VerifyFragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.global.view.EditShrinkText;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.isshare.ShareUtil;
import com.pelrofen.common.FeatureVersionUtil;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.AccountAleradyRegisterException;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;

import logging.AppLog;
import ui.progress.ProgressDialog2;
import display.DisplayUtil;

public class GuideSetPasswordFragment extends Fragment {

    private EditShrinkText accountInput;
    EditShrinkText passwordInput;
    String account;
    /**
     * Equals getInt's own fallback of 0, so a missing VERIFY_TYPE argument leaves the same value.
     */
    private int verifyType = DEFAULT_VERIFY_TYPE;

    ProgressDialog2 progressDialog;

    private LinearLayout emailInputLayout;

    private String emailPostal;

    public static final int DEFAULT_VERIFY_TYPE = 0;
    private boolean fromFindPassword = false;
    boolean pwdRuleEnabled = false;
    private TextView signInButton;
    private TextView pwdRuleHint;
    private String pageName = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_setpwd, container, false);
        if (getArguments() != null) {
            account = getArguments().getString("account");
            verifyType = getArguments().getInt("VERIFY_TYPE");
            getArguments().getString("VERIFY_TOKEN");
            fromFindPassword = getArguments().getBoolean("FROM_FIND_PASSWORD", false);
            // Types 20, 18 and 19 pick the page name for analytics. Any other type logs a page
            // view with an empty name.
            if (verifyType == 20) {
                pageName = "CCMobileResetPwd";
            } else if (verifyType == 18) {
                pageName = "CCEmailCreatePwd";
            } else if (verifyType == 19) {
                pageName = "CCEmailResetPwd";
            }
            LogAgent.pageView(pageName);
        }

        signInButton = view.findViewById(R.id.tv_set_password_sign_in);
        emailInputLayout = view.findViewById(R.id.ll_login_email_input);
        pwdRuleHint = view.findViewById(R.id.tv_pwd_rule_hint);
        if (FeatureVersionUtil.isPasswordRuleEnabled()) {
            pwdRuleEnabled = true;
            pwdRuleHint.setVisibility(View.VISIBLE);
        } else {
            pwdRuleEnabled = false;
            pwdRuleHint.setVisibility(View.GONE);
        }
        accountInput = new EditShrinkText(getActivity(), getString(R.string.cc_base_6_19_email_address), false, account, true);
        passwordInput = new EditShrinkText(getActivity(), getString(R.string.cc_base_6_19_create_pwd), "", false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        accountInput.setLayoutParams(layoutParams);
        // The account field is shown for reference only. Its edit text is disabled, so the account
        // passed in arguments cannot be changed here.
        accountInput.getEtInfo().setEnabled(false);
        // A new params object is created so that only the password field gets the 16 dp top
        // margin.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DisplayUtil.dpToPx(16F);
        passwordInput.setLayoutParams(layoutParams);
        emailInputLayout.addView(accountInput);
        emailInputLayout.addView(passwordInput);
        passwordInput.requestInputFocus();
        // Created once per fragment instance and not cancelable, so the user cannot dismiss it
        // while a request is running.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog2(getActivity());
            progressDialog.setLoadingText(getString(R.string.login_in));
            progressDialog.setCancelable(false);
        }
        signInButton.setOnClickListener(new BackgroundClickListener(this));
        passwordInput.setTextChanger(textChangeListener);
        LogAgent.trace("CCEmailCreatePwdNew_OS", "show_create_password", null);
        return view;
    }

    private EditShrinkText.TextChanger textChangeListener = new EditShrinkText.TextChanger() {
        @Override
        public boolean shouldIntercept(String tag) {
            return false;
        }

        @Override
        public void onTextChanged(String text, String tag) {
            // Reads the whole password field rather than the callback's text. An empty field
            // disables sign-in, so a request never starts with a blank password.
            String password = passwordInput.getEtInfo().getText().toString();
            if (!TextUtils.isEmpty(password)) {
                signInButton.setEnabled(true);
            } else {
                signInButton.setEnabled(false);
            }
        }

        @Override
        public void onEyeClicked() {
            LogAgent.action("CCEmailCreatePwdNew_OS", "click_display_eye", null);
        }
    };

    /**
     * Bound to the main thread, so the fragment transaction below runs on the UI thread even
     * though RegisterTask finishes the work.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Message 1 is handled only while the host activity is alive, because a finished
            // activity cannot take a fragment transaction.
            if (!Util.isActivityFinished(getActivity())) {
                int what = msg.what;
                if (what == 1) {
                    String pwd = passwordInput.getEtInfo().getText().toString();
                    // The cast assumes the host is GuideLoginActivity. Its container is what
                    // VerifyFragment replaces.
                    FragmentActivity activity = (GuideLoginActivity) getActivity();
                    LogAgent.pageView("CCEmailRegistPageNew_OS", LogAgent.json()
                            .add("islogin", Util.isNotLoggedIn(activity) ? 0 : 1)
                            .add("flow_path", LoginGuideCache.getInstance().isInCreateCardNewProcess ? "new" : "old")
                            .get());
                    // The verifier gets the account, the typed password and verify type 18. Adding
                    // it to the back stack lets back return to this password screen.
                    Fragment verifyFragment = new VerifyFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("LOGIN_ACCOUNT", account);
                    bundle.putString("VERIFY_TYPE", emailPostal);
                    bundle.putString("LOGIN_PASSWORD", pwd);
                    bundle.putInt("VERIFY_TYPE", 18);
                    verifyFragment.setArguments(bundle);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, verifyFragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            }
        }
    };

    class RegisterTask extends AsyncTask {
        int errorCode = 0;
        int emailState = 0;

        @Override
        protected Object doInBackground(Object[] params) {
            // The params must be a String array of at least four entries. Index 0 is cached as the
            // account and index 1 as the password.
            String[] pp = (String[]) params;
            try {
                // Returns -1 without calling the server if the activity has already finished.
                if (Util.isActivityFinished(getActivity())) {
                    return -1;
                }
                String deviceId = Util.getDeviceId();
                String versionName = ((BcrApplication) BcrApplication.getAppInstance()).getPackageVersion();
                // emailPostal comes back from the server and is kept on the fragment, so the
                // handler can pass it on after success.
                emailPostal = TianShuAPI.registerByEmail(pp[0], pp[1], pp[2], pp[3], deviceId, "", null, versionName, null);
                // commit writes synchronously. That is acceptable here because doInBackground is
                // off the main thread.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putString("key_register_catche_account", pp[0])
                        .putString("key_register_catche_password", pp[1])
                        .putString("key_register_catche_email_postal", emailPostal)
                        .putBoolean("key_register_catche_is_find_pwd", fromFindPassword)
                        .commit();
                //保存反馈信息
                if (BcrApplication.sBaseUrlA != null) {
                    ShareUtil.handleRobotMsg(BcrApplication.getAppInstance(), new MsgFeedbackEntity(BcrApplication.sBaseUrlA, BcrApplication.sBaseUrlB, "Register"));
                }
            } catch (AccountAleradyRegisterException e) {
                e.printStackTrace();
                AppLog.e("register", e.toString());
                errorCode = e.getErrorCode();
                emailState = e.getEmailState();
            } catch (TianShuException e) {
                e.printStackTrace();
                AppLog.e("register", e.toString());
                errorCode = e.getErrorCode();
            }

            // Stays 0 unless a caught exception set it, so 0 means success.
            return errorCode;
        }

        @Override
        protected void onPostExecute(Object o) {

            // Skips dialogs and toasts when the activity has gone while the request was running.
            if (Util.isActivityFinished(getActivity())) {
                return;
            }

            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is the boxed int from doInBackground: 0, -1 or a server error code.
            int resError = (int) o;
            // Error 0 triggers the verify step through the handler. For 202, emailState 1 shows
            // the already-bound message, and any other state falls back to getErrorMessage. Every
            // other code, including -99, shows the mapped message. For example, errorCode 102
            // gives email_format_wrong.
            if (resError == 0) {
                if (!Util.isActivityFinished(getActivity()))
                    handler.sendEmptyMessage(1);
            } else if (resError == 202) {
                //账号已存在
                if (emailState == 1) {
                    Toast.makeText(getActivity(), R.string.c_tianshu_error_email_already_bound, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getErrorMessage(errorCode), Toast.LENGTH_LONG).show();
                }
            } else if (resError == -99) {
                Toast.makeText(getActivity(), getErrorMessage(errorCode), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getErrorMessage(errorCode), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Codes -100 and -99 both map to the network error text. Any code not listed, such as -1,
         * shows the generic registration failure.
         */
        private String getErrorMessage(int code) {
            switch (code) {
                case 202:
                    return getString(R.string.c_tianshu_error_email_reg);
                case 102:
                    return getString(R.string.email_format_wrong);
                case -100:
                case -99: {
                    return getString(R.string.c_global_toast_network_error);
                }
                default: {
                    return getString(R.string.register_fail);
                }
            }
        }
    }
}
