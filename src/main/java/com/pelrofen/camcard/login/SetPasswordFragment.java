/*
 * Fragment where the user sets a password after verification; the VERIFY_TYPE argument picks the
 * flow. Type 18 registers an email account, 19 resets an email password, and 20 runs the phone
 * task, which resets or registers depending on FROM_FIND_PASSWORD. onCreateView reads the
 * arguments and wires three helpers: the show-password box, the submit view and a text watcher,
 * each holding this fragment and reading its package-level fields. Each flow runs as an inner
 * AsyncTask. Email registration posts to LoginHandler to open verification; the other tasks start
 * a login whose listener decides how the activity ends.
 */
package com.pelrofen.camcard.login;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.prefs.PrefsManager;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.LoginAccountFragment;
import com.pelrofen.isshare.ShareUtil;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.AccountAleradyRegisterException;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;

import app.util.AppUtils;
import ui.progress.ProgressDialog2;

public class SetPasswordFragment extends Fragment {
    /**
     * Set password && create account and login
     */
    static final String TAG = "SetPasswordFragment";
    /**
     * Account from the arguments. It is the email for registration and the first task parameter
     * for resets and the follow-up login.
     */
    String account;
    /**
     * Chooses the texts, the log tag and, in SubmitClickListener, which task runs. It stays 0 when
     * there are no arguments, and 0 matches no case.
     */
    int verifyType;
    /**
     * Token from the earlier verification step. When it is empty, both reset tasks return -1
     * without calling the server.
     */
    private String verifyToken;
    private boolean fromFindPassword = false;

    private TextView emailAccountView;
    private TextView titleView;
    private TextView descView;
    TextView signInView;
    EditText passwordEdit;
    private CheckBox showPasswordBox;
    /**
     * Written by RegisterEmailTask from the registration response, and read by LoginHandler when
     * it opens the verification screen.
     */
    String emailPostal;
    /**
     * Stays empty unless VERIFY_TYPE is 18, 19 or 20. It is passed to every LogAgent call on this
     * page.
     */
    String pageLogTag = "";

    /**
     * Created along with the fragment, so it is bound to the looper of the thread that constructs
     * the fragment.
     */
    private Handler handler = new LoginHandler(this);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_password, container, false);
        if (getArguments() != null) {
            account = this.getArguments().getString("account");
            verifyType = this.getArguments().getInt("VERIFY_TYPE");
            verifyToken = this.getArguments().getString("VERIFY_TOKEN");
            fromFindPassword = this.getArguments().getBoolean("FROM_FIND_PASSWORD", false);
            if (verifyType == 20) {
                pageLogTag = "CCMobileResetPwd_OS";
            } else if (verifyType == 18) {
                pageLogTag = "CCEmailCreatePwd_OS";
            } else if (verifyType == 19) {
                pageLogTag = "CCEmailResetPwd_OS";
            }
            LogAgent.pageView(pageLogTag, null);
        }
        emailAccountView = view.findViewById(R.id.tv_email_account);
        signInView = view.findViewById(R.id.tv_set_password_sign_in);
        passwordEdit = view.findViewById(R.id.et_login_pwd);
        showPasswordBox = view.findViewById(R.id.checkBox_show_pwd);
        titleView = view.findViewById(R.id.tv_set_password_title);
        descView = view.findViewById(R.id.tv_set_password_desc);

        showPasswordBox.setOnCheckedChangeListener(new PasswordVisibilityListener(SetPasswordFragment.this));
        signInView.setOnClickListener(new SubmitClickListener(SetPasswordFragment.this));
        passwordEdit.addTextChangedListener(new PasswordTextWatcher(SetPasswordFragment.this));

        // Types 17, 19 and 20 share the new-password texts and hide the account line. Any other
        // value keeps the layout's default texts.
        switch (verifyType) {
            case 18:
                titleView.setText(getString(R.string.cc_base_5_7_create_email_password));
                emailAccountView.setText(account);
                emailAccountView.setVisibility(View.VISIBLE);
                descView.setText(getString(R.string.cc_base_5_7_set_password_hint));
                passwordEdit.setHint(getString(R.string.cc_base_5_7_set_password_edit_hint));
                break;
            case 20:
            case 19:
            case 17:
                emailAccountView.setVisibility(View.GONE);
                titleView.setText(getString(R.string.cc_base_5_7_set_new_password));
                descView.setText(getString(R.string.cc_base_5_7_set_new_password_hint));
                passwordEdit.setHint(getString(R.string.cc_base_5_7_set_new_password_edit_hint));
                break;
        }
        return view;
    }

    /**
     * Registers an email account. The params are account, password and two further strings. On
     * success it caches the credentials and posts message 1 to the handler.
     */
    class RegisterEmailTask extends AsyncTask<String, Void, Integer> {

        int errorCode = 0;
        int emailState = 0;

        /**
         * Maps an error code to toast text: -100 and -99 give the network error, 202 the
         * email-registration error, 102 the bad-format text, and anything else the generic
         * failure.
         */
        private String getErrorMessage(int errorCode) {
            String result;

            switch (errorCode) {
                case -100:
                case -99:
                    result = getString(R.string.c_global_toast_network_error);
                    break;
                case 202:
                    result = getString(R.string.c_tianshu_error_email_reg);
                    break;
                case 102:
                    result = getString(R.string.email_format_wrong);
                    break;
                default:
                    result = getString(R.string.register_fail);
                    break;
            }
            return result;
        }

        @Override
        protected Integer doInBackground(String... mail) {
            try {
                String ev = Util.getDeviceId();
                String mIdVersion = ((BcrApplication) BcrApplication.getAppInstance()).getClientAppId();
                // Runs on a worker thread but writes the fragment field emailPostal, which
                // LoginHandler reads later on the main thread after message 1 arrives.
                emailPostal = TianShuAPI.registerByEmail(mail[0], mail[1], mail[2], mail[3], ev, "", null, mIdVersion, null);
                // commit() writes synchronously; that is acceptable here because this runs off the
                // main thread.
                SharedPreferences cache = PreferenceManager.getDefaultSharedPreferences(getActivity());
                cache.edit()
                        .putString("key_register_catche_account", mail[0])
                        .putString("key_register_catche_password", mail[1])
                        .putString("key_register_catche_email_postal", emailPostal)
                        .putBoolean("key_register_catche_is_find_pwd", fromFindPassword)
                        .commit();
                // The robot feedback message is sent only when sBaseUrlA is set.
                if (com.pelrofen.camcard.BcrApplication.sBaseUrlA != null) {
                    MsgFeedbackEntity entity = new MsgFeedbackEntity(BcrApplication.sBaseUrlA, BcrApplication.sBaseUrlB, "Register");
                    ShareUtil.handleRobotMsg(com.pelrofen.camcard.BcrApplication.getAppInstance(), entity);
                }
            } catch (AccountAleradyRegisterException e) {
                e.printStackTrace();
                Util.error("register", e.toString());
                errorCode = e.getErrorCode();
                emailState = e.getEmailState();
            } catch (TianShuException e) {
                e.printStackTrace();
                Util.error("register", e.toString());
                errorCode = e.getErrorCode();
            }
            // Returns 0 on success, otherwise the server's error code.
            return errorCode;
        }


        @Override
        protected void onPostExecute(Integer resp) {
            // The activity may have finished while the request ran. In that case no dialog or
            // toast is touched.
            if (!Util.isActivityFinished(getActivity())) {
                try {
                    // Closes dialog 200, which onPreExecute opened. A failure to dismiss it is
                    // only printed.
                    getActivity().dismissDialog(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resp == 0) {
                    if (!Util.isActivityFinished(getActivity())) {
                        handler.sendEmptyMessage(1);
                    }
                } else if (resp == 202) {
                    // For code 202, email state 1 shows the already-bound text. Any other state
                    // falls back to getErrorMessage, which gives the email-registration error.
                    if (emailState == 1) {
                        AppUtils.showFragmentToast(SetPasswordFragment.this, R.string.c_tianshu_error_email_already_bound, Toast.LENGTH_LONG);
                    } else {
                        Toast.makeText(getActivity(), getErrorMessage(errorCode), Toast.LENGTH_LONG).show();
                    }
                } else if (resp == -99) {
                    Toast.makeText(getActivity(), getErrorMessage(errorCode), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getErrorMessage(errorCode), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            if (!Util.isActivityFinished(getActivity())) {
                getActivity().showDialog(200);
            }
        }
    }

    /**
     * Sets the password on a phone account using verifyToken. With fromFindPassword it resets the
     * password; otherwise it registers the mobile account. On success it logs in with the same
     * phone and password.
     */
    class PhoneResetPasswordTask extends AsyncTask<String, Void, Integer> {

        final SetPasswordFragment fragment = SetPasswordFragment.this;
        String phone;
        String password;
        ProgressDialog2 progressDialog = null;

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            // params[0] is the account and params[1] the trimmed password. Both are copied into
            // fields because onPostExecute needs them for the login.
            String phone = params[0];
            String password = params[1];
            this.phone = phone;
            this.password = password;
            AppUtils.logObject("phone=", phone, TAG);
            try {
                // Without a token, no server call is made and the result is -1, which
                // onPostExecute treats as failure.
                if (!TextUtils.isEmpty(verifyToken)) {
                    String uniqueId;
                    uniqueId = Util.getDeviceId();
                    if (fromFindPassword) {
                        // 重置密码
                        String model = "Android-" + Build.MODEL;
                        String tsId = BcrApplication.clientId;
                        String appVersion = BcrApplication.appVersion;
                        TianShuAPI.setPasswordBySms(verifyToken, password);
                    } else {
                        TianShuAPI.registerByMobile(verifyToken, password, null, null, uniqueId, null, null,
                                ((BcrApplication) BcrApplication.getAppInstance()).getClientAppId(), BcrApplication.vendor);
                    }
                } else {
                    result = -1;
                }
            } catch (TianShuException e) {
                e.printStackTrace();
                result = e.getErrorCode();
            }
            Util.info(TAG, "result=" + result);
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            AppUtils.logObject("ResetPasswordTask Login onLoginSuccessresult:", result, TAG);
            try {
                // 0 means the server call completed. Any other code, including -1, shows a failure
                // toast whose text depends on the mode.
                if (result == 0) {
                    if (fromFindPassword) {
                        LoginAccountFragment.startLoginTask(getActivity(), phone, password, new ResetPasswordLoginListener(PhoneResetPasswordTask.this));
                    } else {
                        // 清除注册缓存信息
                        PrefsManager cache = PrefsManager.getInstance();
                        cache.remove("key_register_catche_account");
                        cache.remove("key_register_catche_is_find_pwd");
                        cache.remove("key_register_catche_password");
                        cache.remove("key_register_catche_email_postal");
                        cache.saveBoolean("KEY_SHOW_TOAST_SPECIAL_MARKET", true);
                        Util.info(TAG, "showToast register success");
                        Util.showToast(BcrApplication.getAppInstance(),
                                R.string.cc_659_register_success, false);
                        LoginAccountFragment.startLoginTask(getActivity(), phone, password, new ResetPasswordLoginCallback(PhoneResetPasswordTask.this));
                    }
                } else {
                    String tips = fromFindPassword ? getString(R.string.c_msg_reset_pass_failed) : getString(R.string.c_mycard_register_toast_register_fail);
                    Util.showToast(getActivity(), tips, Toast.LENGTH_LONG);
                }
            } catch (Exception e) {
                Util.error(TAG, e.toString());
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created on the main thread and reaches the login listeners through
            // this task's field.
            progressDialog = new ProgressDialog2(getActivity());
            progressDialog.setMessage(getString(R.string.c_text_registing));
            progressDialog.setCancelable(false);
        }
    }

    /**
     * Resets an email account's password using verifyToken and the new password, then logs in with
     * the account and password on success.
     */
    class EmailResetPasswordTask extends AsyncTask<String, Void, Integer> {
        final SetPasswordFragment fragment = SetPasswordFragment.this;
        String phone;
        String password;
        ProgressDialog2 progressDialog = null;

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            String phone = params[0];
            String password = params[1];
            this.phone = phone;
            this.password = password;
            AppUtils.logObject("phone=", phone, TAG);
            try {
                if (!TextUtils.isEmpty(verifyToken)) {
                    Util.getDeviceId();
                    // Argument order differs from the phone task: the token, then the password,
                    // then the account.
                    TianShuAPI.resetPassword(verifyToken, password, phone);
                } else {
                    result = -1;
                }
            } catch (TianShuException e) {
                e.printStackTrace();
                result = e.getErrorCode();
            }
            Util.info(TAG, "result=" + result);
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            AppUtils.logObject("EmailResetPasswordTask onPostExecute result ", result, TAG);
            try {
                // 重置密码
                if (result == 0) {
                    // Unlike the phone task, no cache is cleared, and the listener is always
                    // EmailResetLoginListener.
                    LoginAccountFragment.startLoginTask(getActivity(), phone, password, new EmailResetLoginListener(EmailResetPasswordTask.this));
                } else {
                    String tips = getString(R.string.c_msg_reset_pass_failed);
                    Util.showToast(getActivity(), tips, Toast.LENGTH_LONG);
                }
            } catch (Exception e) {
                Util.error(TAG, e.toString());
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog2(getActivity());
            progressDialog.setMessage(getString(R.string.c_text_registing));
            progressDialog.setCancelable(false);
        }
    }
}
