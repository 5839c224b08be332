/*
 * Runs account sign-up, or password reset when the find-password extra is set, through either an
 * email form or a phone form confirmed by an SMS code. On the email path, onClick validates the
 * input and RegisterEmailTask registers the account and caches the credentials in default
 * SharedPreferences. It then opens CheckStateActivity and finishes on its result. On the phone
 * path, SendPhoneCodeTask checks whether the number is already bound before requesting a code,
 * SendSmsCodeTask exchanges the typed code for smsToken, and RegisterSubmitTask registers or
 * resets the password with that token and starts a login. currentStep and currentTabMode decide
 * which layouts updateStepView and switchTabMode show, while countryCode, mobileNumber and
 * smsToken are fields that the tasks share.
 */
package com.pelrofen.tsapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.util.AppUtils;
import app.cloud.AppConfig;
import log.Log2;
import log.Logger;
import app.startpicture.ExpandUtil;
import ui.progress.ProgressDialog2;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.LoginAccountFragment;
import com.pelrofen.camcard.entity.CountryCode;
import com.pelrofen.camcard.entity.EmailSuggestions;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.AccountAleradyRegisterException;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;
import com.pelrofen.util.executor.AppExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

/**
 * Suppresses Android lint's ValidFragment check for the fragment and adapter classes nested in
 * this activity.
 */
@SuppressLint("ValidFragment")
public class RegisterAccountActivity extends ActionBarActivity implements TextWatcher,
        View.OnClickListener {
    /**
     * MODE_EMAIL and MODE_PHONE are the two values of currentTabMode. With MODE_PHONE,
     * switchTabMode shows linearLayout2 and the emailEdit/pwdEdit fields. With any other value it
     * shows register_mobile_layout.
     */
    private static int MODE_EMAIL = 1;
    private static int MODE_PHONE = 2;
    /**
     * Values of currentStep. updateStepView reads them to pick the visible layout, and
     * onBackPressed asks for confirmation only while the step is STEP_VERIFY_CODE.
     */
    static int STEP_PHONE_INPUT = 1;
    static int STEP_VERIFY_CODE = 2;
    private static int STEP_DONE = 3;

    /**
     * Callback that CountryCodeDialogFragment invokes when the user taps a row. onClick installs a
     * CountryCodeSelectedListener bound to this activity.
     */
    public interface CountryCodeListener {
        void onCountryCodeSelected(final CountryCode cc);
    }

    /**
     * Searchable country-code picker. Each character typed into the search box re-filters the
     * adapter, and tapping a row reports the CountryCode to the listener and closes the dialog.
     */
    public static class CountryCodeDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener, TextWatcher {
        /**
         * The initial code goes into the fragment arguments, which the fragment manager keeps when
         * it re-creates the fragment. The listener is only a field, so after re-creation it is
         * null and a tap just dismisses the dialog.
         */
        public static CountryCodeDialogFragment newInstance(String countruyCode) {
            CountryCodeDialogFragment fragement = new CountryCodeDialogFragment();
            Bundle arg = new Bundle();
            arg.putString("args_countryCode", countruyCode);
            fragement.setArguments(arg);
            return fragement;
        }

        /**
         * countryCodes is loaded in onCreate and countryAdapter is built in onCreateDialog. Both
         * must exist before afterTextChanged runs, which holds because the search box only exists
         * once the dialog view is inflated.
         */
        List<CountryCode> countryCodes = null;
        String initialCountryCode = null;
        CountryCodeAdapter countryAdapter;
        private CountryCodeListener listener = null;

        public void setListener(CountryCodeListener listener) {
            this.listener = listener;
        }

        /**
         * Fragments need a public no-argument constructor so the framework can re-create them from
         * saved state. All input arrives through newInstance's arguments instead.
         */
        public CountryCodeDialogFragment() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Filtering runs asynchronously and replaces the adapter's visible items. An empty
            // string restores the full list.
            countryAdapter.getFilter().filter(s.toString());
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Loaded before super.onCreate so that the list is ready by the time onCreateDialog
            // builds the adapter from it.
            countryCodes = Util.getCountryCodes(getActivity());
            if (getArguments() != null) {
                initialCountryCode = getArguments().getString("args_countryCode");
            }
            super.onCreate(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View view = View.inflate(getActivity(), R.layout.choose_country_code, null);
            EditText searchEditText = (EditText) view.findViewById(R.id.search_input_box);
            searchEditText.addTextChangedListener(this);
            ListView list = (ListView) view.findViewById(android.R.id.list);
            countryAdapter = new CountryCodeAdapter(getActivity(), 0, 0, countryCodes, initialCountryCode);
            list.setAdapter(countryAdapter);
            list.setOnItemClickListener(this);
            // Scrolls to the first entry whose code equals the preselected one. If no entry
            // matches, the list stays at the top; the adapter still colours nothing blue.
            if (initialCountryCode != null) {
                for (int i = 0; i < countryCodes.size(); i++) {
                    String code = countryCodes.get(i).getCode();
                    if (code.equals(initialCountryCode)) {
                        list.setSelection(i);
                        break;
                    }
                }
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(R.string.c_select_country);
            // The margin values are the left and right padding around the custom view, in pixels;
            // top and bottom are 0.
            alert.setView(view, getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0, getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0);
            alert.setNegativeButton(R.string.cancle_button, null);
            return alert.create();
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is read from the parent, not from countryCodes, because after filtering the
            // position refers to the filtered list. For example, row 0 of a filtered list is not
            // countryCodes.get(0).
            CountryCode cc = (CountryCode) parent.getItemAtPosition(position);
            if (listener != null) {
                listener.onCountryCodeSelected(cc);
            }
            dismiss();
        }
    }

    /**
     * Renders each CountryCode as "+code" beside the country name and highlights the entry
     * matching selectedCode in blue.
     */
    public static class CountryCodeAdapter extends ArrayAdapter<CountryCode> {
        String selectedCode;

        public CountryCodeAdapter(Context context, int resource,
                int textViewResourceId, List<CountryCode> objects, String selectedCode) {
            super(context, resource, textViewResourceId, objects);
            this.selectedCode = selectedCode;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through convertView, so a new view is inflated only when none is
            // offered.
            View view = convertView;
            if (view == null) {
                view = View.inflate(getContext(), R.layout.choose_countrycode, null);
            }
            CountryCode cc = getItem(position);
            String code = cc.getCode();
            String country = cc.getCountry();
            TextView codeTextView = (TextView) view.findViewById(R.id.country_code);
            TextView countryView = (TextView) view.findViewById(R.id.regis_country_name);
            // Both colours are reset to black on every call because a recycled row may still be
            // blue from a previous selected entry. Without the reset, highlights would appear on
            // the wrong rows while scrolling.
            codeTextView.setTextColor(getContext().getResources().getColor(R.color.color_black));
            countryView.setTextColor(getContext().getResources().getColor(R.color.color_black));
            if (code.equals(selectedCode)) {
                codeTextView.setTextColor(getContext().getResources().getColor(R.color.color_blue));
                countryView.setTextColor(getContext().getResources().getColor(R.color.color_blue));
            }
            // For a code of "86" the row shows "+86". The code string carries no plus sign of its
            // own.
            codeTextView.setText("+" + code);
            countryView.setText(country);
            return view;
        }
    }

    Logger logger = Log2.getLogger("RegisterAccountActivity");
    private String[] cachedEmails;
    EditText pwdEdit;
    AutoCompleteTextView emailEdit;
    String lastErrorInfo = null;
    /**
     * Image path restored from and saved to instance state under "mImageFilePath".
     * ColorResolver.share uses it when REQ_CODE_BRANDED_SHARE returns OK.
     */
    private String sharePath;
    private WebView webView;
    private TextView sendPhoneHintView;
    private TextView notReceiveMsgView;
    /**
     * Dialing code as digits without a plus sign. It is parsed with Integer.valueOf in onClick,
     * filled from the locale by updateStepView when empty, set from the "continue" extra, and
     * saved and restored as "mPhoneIso".
     */
    String countryCode;
    /**
     * Number used by every phone-path task. onClick overwrites it with the normalised form from
     * parsePhoneNumber before the code is requested, so the resend, verify and submit calls all
     * see that form.
     */
    private String mobileNumber;
    /**
     * When true, a successful SMS check finishes with RESULT_OK instead of going on to register.
     */
    private boolean isArMobileCheck = false;
    private boolean isFindPassword = false;
    /**
     * Default 9 matches the default used when the "RegisterAccountActivity.from" extra is read in
     * onCreate. onClick maps each known value to its own LogAgent2 event.
     */
    private int fromSource = 9;
    private String email = "";
    private String password;
    /**
     * Filled on a background thread by SendSmsCodeTask or VerifySmsTokenTask and read by
     * RegisterSubmitTask. An empty value makes the submit task return -1 without calling the
     * server.
     */
    private String smsToken;

    ProgressDialog2 progressDialog;
    TextView countryCodeView;
    Button checkButton;
    Button sendValidateButton;
    Button resendButton;
    TextView verificationErrorView;
    private TextView signUpByOtherView;
    EditText mobileNumberEdit;
    EditText validateCodeEdit;
    EditText mobilePwdEdit;
    /**
     * Sent as the action of sendSmsVcode and verifySmsVcode. onCreate switches it to
     * "reset_password" in find-password mode.
     */
    private String actionType = "register";
    boolean isContinue = false;
    boolean fromPreOperationDialog = false;
    boolean needShareMyCard = false;
    /**
     * One-shot flag. When onStart sees it set, it clears the flag and starts VerifySmsTokenTask,
     * so the poll runs once per setting.
     */
    boolean needSubmitRegister = false;

    Timer countdownTimer;
    /**
     * Seconds for the resend countdown. startCountdown resets it to 30 each time.
     */
    int countdownSeconds = 30;
    Handler handler;
    private int currentTabMode = MODE_EMAIL;
    int currentStep = STEP_PHONE_INPUT;

    /**
     * The handler is created in the constructor so it exists before onCreate. The tasks post
     * messages 21 and 22 to it.
     */
    public RegisterAccountActivity() {
        super();
        handler = new RegisterHandler(this);
    }

    /**
     * Shows the layouts for currentStep. It is called from onStart after switchTabMode, so the
     * step view is applied on top of the tab view.
     */
    final void updateStepView() {
        if (currentStep == STEP_PHONE_INPUT) {
            findViewById(R.id.register_phone_1_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.register_phone_2_layout).setVisibility(View.GONE);
            Util.info("RegisterAccountActivity", "mPhoneIso=" + countryCode);
            // With no code yet, the device locale supplies one. Either way countryCodeView gets
            // "+" plus the code, for example "+44".
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = Util.getLocaleInfo(this, null).mCountryCode.getCode();
                AppUtils.setTextFromBuilder(AppUtils.newBuilderOf("+"), countryCode, countryCodeView);
            } else {
                AppUtils.setTextFromBuilder(AppUtils.newBuilderOf("+"), countryCode, countryCodeView);
            }
            // In find-password mode these views stay hidden as onCreate left them, because this
            // branch only ever makes them visible.
            if (!isFindPassword) {
                findViewById(R.id.sign_up_by_other).setVisibility(View.VISIBLE);
                findViewById(R.id.check_contracts_link).setVisibility(View.VISIBLE);
                findViewById(R.id.check_contracts_link_2).setVisibility(View.VISIBLE);
            }
        } else if (currentStep == STEP_VERIFY_CODE) {
            if (!isFindPassword) {
                // Sign-up only. The event is not logged on the reset path.
                LogAgent2.log(100168);
            }
            findViewById(R.id.register_phone_2_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.register_phone_1_layout).setVisibility(View.GONE);
            findViewById(R.id.sign_up_by_other).setVisibility(View.GONE);
            findViewById(R.id.guide_login_btn).setVisibility(View.GONE);
            findViewById(R.id.check_contracts_link).setVisibility(View.GONE);
            findViewById(R.id.check_contracts_link_2).setVisibility(View.GONE);

            // The prompt is grey and the number is blue. With countryCode "44" and mobileNumber
            // "7700" the blue part reads "+44 7700", with a non-breaking space before the plus.
            sendPhoneHintView.setText(Html.fromHtml(AppUtils.newBuilderOf("<font color=\'#666666\'>")
                    .append(getString(R.string.cc_61_send_verify_code))
                    .append("</font><font color=\'#1da9ff\'>").append("&nbsp+").append(countryCode).append(" ").append(mobileNumber).
                            append("</font>").toString()));
            sendPhoneHintView.setMovementMethod(LinkMovementMethod.getInstance());

            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(findViewById(R.id.register_phone_2_layout)
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else if (currentStep == STEP_DONE) {
            findViewById(R.id.linearLayout1).setVisibility(View.GONE);
            findViewById(R.id.sign_up_by_other).setVisibility(View.GONE);
            findViewById(R.id.guide_login_btn).setVisibility(View.GONE);
            findViewById(R.id.check_contracts_link).setVisibility(View.GONE);
            findViewById(R.id.check_contracts_link_2).setVisibility(View.GONE);

            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(findViewById(R.id.register_phone_2_layout)
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Applies currentTabMode to the layout and the toggle text, then restores focus. If the
     * visible form's password is empty, focus goes to the account or number field, otherwise to
     * the password field. In both cases the cursor is placed at the end of the text.
     */
    private void switchTabMode() {
        AppUtils.logBuilderInt(AppUtils.newBuilderOf("onTabChange TAB_MODE="), currentTabMode, "RegisterAccountActivity");
        String s;
        if (currentTabMode == MODE_PHONE) {
            LogAgent2.log(100154);
            findViewById(R.id.register_mobile_layout).setVisibility(View.GONE);
            findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
            signUpByOtherView.setVisibility(View.VISIBLE);
            s = pwdEdit.getText().toString();
            if (TextUtils.isEmpty(s)) {
                // Setting the same text again fires emailEdit's TextWatchers, including this
                // activity's afterTextChanged, which re-evaluates the suggestion adapter.
                String emailText = emailEdit.getText().toString();
                emailEdit.setText(emailText);
                emailEdit.setSelection(emailText.length());
                emailEdit.requestFocus();
            } else {
                pwdEdit.setText(s);
                pwdEdit.setSelection(s.length());
                pwdEdit.requestFocus();
            }
            signUpByOtherView.setText(R.string.c_text_login_mobile);
        } else {
            LogAgent2.log(100164);

            findViewById(R.id.register_mobile_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.linearLayout2).setVisibility(View.GONE);
            // Same focus rule for the mobile form: an empty mobile password sends focus to the
            // number field, otherwise to the password field.
            s = mobilePwdEdit.getText().toString();
            String phone = mobileNumberEdit.getText().toString();
            if (TextUtils.isEmpty(s)) {
                mobileNumberEdit.setText(phone);
                mobileNumberEdit.setSelection(phone.length());
                mobileNumberEdit.requestFocus();
            } else {
                mobilePwdEdit.setText(s);
                mobilePwdEdit.setSelection(s.length());
                mobilePwdEdit.requestFocus();
            }
            signUpByOtherView.setText(R.string.c_text_login_email);
        }
    }


    /**
     * Disables resend and restarts the 30-second countdown. Any earlier timer is cancelled first
     * so that only one RegisterCountdownTask ticks. The task runs immediately, then every 1000 ms
     * on the Timer's own thread.
     */
    final void startCountdown() {
        resendButton.setEnabled(false);
        countdownSeconds = 30;
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        countdownTimer.schedule(new RegisterCountdownTask(this), 0, 1000);
    }

    /**
     * Caches the phone-form views and wires their listeners. It must run after onCreate has
     * assigned notReceiveMsgView, which the visibility check below dereferences.
     */
    void initViews() {
        findViewById(R.id.countrycode_textview).setOnClickListener(this);
        findViewById(R.id.send_validate_phone_btn).setOnClickListener(this);
        findViewById(R.id.regisiter_check_btn).setOnClickListener(this);
        findViewById(R.id.regisiter_resend_btn).setOnClickListener(this);
        findViewById(R.id.phone_check_layout).setOnClickListener(this);
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // The "did not receive the message" link is shown only when the device country is "CN" and
        // the SIM is ready; any other combination hides it.
        if (!Util.getCountryCode(this).equals("CN") || telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
            notReceiveMsgView.setVisibility(View.GONE);
        } else {
            notReceiveMsgView.setVisibility(View.VISIBLE);
        }
        mobileNumberEdit = (EditText) findViewById(R.id.register_mobile_number);
        validateCodeEdit = (EditText) findViewById(R.id.register_validate_input);
        resendButton = (Button) findViewById(R.id.regisiter_resend_btn);
        countryCodeView = (TextView) findViewById(R.id.countrycode_textview);
        mobilePwdEdit = (EditText) findViewById(R.id.register_mobile_psw);
        sendPhoneHintView = (TextView) findViewById(R.id.tv_send_phone);
        checkButton = (Button) findViewById(R.id.regisiter_check_btn);
        sendValidateButton = (Button) findViewById(R.id.send_validate_phone_btn);
        // Clearing the three fields afterwards fires these watchers once with empty text, so they
        // start from an empty state.
        validateCodeEdit.addTextChangedListener(new RegisterCodeWatcher(this));
        RegisterSubmitEnableWatcher watcher = new RegisterSubmitEnableWatcher(this);
        mobileNumberEdit.addTextChangedListener(watcher);
        mobilePwdEdit.addTextChangedListener(watcher);
        mobileNumberEdit.setText("");
        mobilePwdEdit.setText("");
        validateCodeEdit.setText("");
    }

    /**
     * Confirms leaving the verify-code step. Cancel just closes the dialog, and OK runs
     * RegisterBackListener.
     */
    void showQuitConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.a_dialog_title_error);
        builder.setMessage(R.string.cc_622_msg_confirm_quit_mobile_reg);
        builder.setNegativeButton(R.string.cancle_button, null);
        RegisterBackListener listener = new RegisterBackListener(this);
        AppUtils.showDialogPositive(builder, R.string.ok_button, listener);
    }

    /**
     * Runs for every edit of emailEdit and keeps the email field current. When the trimmed text
     * ends with "@", the dropdown switches to domain suggestions for that prefix and
     * suggestionsAvailable becomes false. When the text has no "@" again and history exists, the
     * history adapter returns. For example, typing "ann@" shows suggestions, and deleting back to
     * "ann" restores history.
     */
    public void afterTextChanged(Editable s) {
        String inputTxt = emailEdit.getText().toString().trim();
        email = inputTxt;
        if (email == null)
            return;
        // Empty input stops here after email has been set to "", leaving whichever adapter is
        // active.
        int len = inputTxt.length();
        if (len <= 0) {
            return;
        }
        if (email.contains("@")) {
            String tmp = (String) email.subSequence(len - 1, len);
            if ("@".equals(tmp)) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, EmailSuggestions.getSuggestions(email));
                emailEdit.setAdapter(adapter);
                suggestionsAvailable = false;
            }
        } else if (!suggestionsAvailable && cachedEmails != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cachedEmails);
            emailEdit.setAdapter(adapter);
            suggestionsAvailable = true;
        }
    }

    /**
     * On a non-OK result, REQ_CODE_MAIL_CHECK still finishes this screen and every other request
     * code is ignored. On OK, the mail check and the login request finish with RESULT_OK. The
     * guide-login request also forwards the returned Intent to the caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_MAIL_CHECK) {
                this.finish();
            }
            return;
        }
        if (requestCode == REQ_CODE_MAIL_CHECK) {
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        switch (requestCode) {
            case REQ_CODE_BRANDED_SHARE: {
                ColorResolver.share(this, sharePath, true, false, -1);
                break;
            }
            case REQ_CODE_LOGIN: {
                setResult(Activity.RESULT_OK);
                finish();
                break;
            }
            case REQ_CODE_LOGIN_EXP: {
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            }
        }
    }

    /**
     * REQ_CODE_LOGIN is used by startCheckStateActivity and REQ_CODE_LOGIN_EXP by the guide-login
     * button.
     */
    public static final int REQ_CODE_MAIL_CHECK = 110;
    private static final int REQ_CODE_BRANDED_SHARE = 10;
    private static final int REQ_CODE_LOGIN = 12;
    private static final int REQ_CODE_LOGIN_EXP = 13;

    /**
     * During code verification, back asks for confirmation instead of leaving. Otherwise the
     * sign-up flow logs which form was open before the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (currentStep == STEP_VERIFY_CODE) {
            LogAgent2.log(100173);
            showQuitConfirmDialog();
        } else {
            if (!isFindPassword) {
                if (currentTabMode == MODE_PHONE) {
                    LogAgent2.log(100157);
                } else if (currentTabMode == MODE_EMAIL) {
                    LogAgent2.log(100167);
                }
            }
            super.onBackPressed();
        }
    }

    /**
     * Dispatches every click on the views this activity registered, keyed by view id.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send_btn) {
            if (isFindPassword) {
                LogAgent.action("OS_SignUp", "send_code", null);
            } else {
                LogAgent.action("OS_SignUp", "send_email", null);
            }
            // The network check comes before validation, so an offline user gets only the toast
            // and no field errors.
            if (!(Util.isNetworkAvailable(this))) {
                AppUtils.showToastWithContext(this, R.string.c_global_toast_network_error, this, Toast.LENGTH_LONG);
                return;
            }

            // Maps the launch source to its analytics event. Sources without an entry log nothing
            // here. The same chain repeats for the phone path, where it is limited to sign-up.
            if (fromSource == 101) {
                LogAgent2.log(100191);
            } else if (fromSource == 102) {
                LogAgent2.log(100181);
            } else if (fromSource == 0) {
                LogAgent2.log(100183);
            } else if (fromSource == 5) {
                LogAgent2.log(100185);
            } else if (fromSource == 6) {
                LogAgent2.log(100187);
            } else if (fromSource == 100) {
                LogAgent2.log(100189);
            } else if (fromSource == 9) {
                LogAgent2.log(100193);
            }
            email = emailEdit.getText().toString().trim();
            password = AppUtils.getTrimmedText(pwdEdit);
            // Email is validated before the password, so only the first invalid field gets focus
            // and an error.
            boolean isValidEmail = Util.isValidEmail(email);
            if (!isValidEmail) {
                emailEdit.requestFocus();
                emailEdit.setError(Util.formatErrorText(getString(R.string.email_format_wrong)));
            } else if (!(Util.isValidPassword(password))) {
                pwdEdit.requestFocus();
                AppUtils.setErrorText(this, R.string.cc_659_pwd_format_wrong, pwdEdit);
            } else {
                // Logs 1 when the launching intent carries the fromDuplicateContacts flag and 0
                // otherwise.
                int flag = getIntent().getBooleanExtra("RegisterAccountActivity.fromDuplicateContacts", false) ? 1 : 0;
                LogAgent2.logWithFlag(5136, flag);
                // The four strings become argArray[0..3] in RegisterEmailTask: email, password and
                // two empty strings passed through to registerByEmail.
                new RegisterEmailTask().execute(new String[]{email, password, "", ""});
            }
            LogAgent2.log(1142);
        } else if (id == R.id.send_validate_phone_btn) {
            if (!Util.isNetworkAvailable(this)) {
                AppUtils.showToastWithContext(this, R.string.c_global_toast_network_error, this, Toast.LENGTH_LONG);
                return;
            }
            LogAgent.action("OS_SignUp", "send_code", null);
            if (!isFindPassword) {
                if (fromSource == 101) {
                    LogAgent2.log(100191);
                } else if (fromSource == 102) {
                    LogAgent2.log(100181);
                } else if (fromSource == 0) {
                    LogAgent2.log(100183);
                } else if (fromSource == 5) {
                    LogAgent2.log(100185);
                } else if (fromSource == 6) {
                    LogAgent2.log(100187);
                } else if (fromSource == 100) {
                    LogAgent2.log(100189);
                } else if (fromSource == 9) {
                    LogAgent2.log(100193);
                }
            }
            // On the phone form the password is validated first, untrimmed, before the number is
            // examined.
            String pwd = mobilePwdEdit.getText().toString();
            if (!Util.isValidPassword(pwd)) {
                mobilePwdEdit.requestFocus();
                AppUtils.setErrorText(this, R.string.pwd_format_wrong, mobilePwdEdit);
            } else {
                mobileNumber = AppUtils.getTrimmedText(mobileNumberEdit);
                boolean valid = false;
                // Integer.valueOf throws NumberFormatException for a null or non-numeric
                // countryCode. The catch leaves valid false, so the phone error is shown instead
                // of a crash.
                try {
                    int countryNum = Integer.valueOf(countryCode).intValue();
                    valid = Util.isValidPhone(mobileNumber, countryNum);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!valid) {
                    mobileNumberEdit.requestFocus();
                    AppUtils.setErrorText(this, R.string.c_msg_error_phone, mobileNumberEdit);
                } else {
                    int flag = getIntent().getBooleanExtra("RegisterAccountActivity.fromDuplicateContacts", false) ? 1 : 0;
                    LogAgent2.logWithFlag(5131, flag);
                    if (!isFindPassword) {
                        LogAgent2.log(100166);
                    }
                    // Replaces the typed number with the normalised data from parsePhoneNumber.
                    // All later requests, including resend, use this stored form.
                    mobileNumber = Util.parsePhoneNumber(this, mobileNumber, Integer.valueOf(countryCode).intValue()).mData;
                    new SendPhoneCodeTask().executeOnExecutor(AppExecutors.getExecutor(), mobileNumber);
                }
            }
        } else if (id == R.id.countrycode_textview) {
            LogAgent2.log(5132);
            // Opens the picker with the current code preselected. The listener applies the chosen
            // code back to this activity.
            CountryCodeDialogFragment dlg = CountryCodeDialogFragment.newInstance(countryCode);
            dlg.setListener(new CountryCodeSelectedListener(this));
            dlg.show(getSupportFragmentManager(), "RegisterAccountActivity_countryCode");
        } else if (id == R.id.regisiter_check_btn) {
            if (!Util.isNetworkAvailable(this)) {
                AppUtils.showToastWithContext(this, R.string.c_global_toast_network_error, this, Toast.LENGTH_LONG);
                return;
            }
            if (isFindPassword) {
                LogAgent.action("OS_SignUp", "reset_done", null);
            } else {
                LogAgent.action("OS_SignUp", "phone_done", null);
            }
            String validateNumber = AppUtils.getTrimmedText(validateCodeEdit);
            // An empty code never reaches the server; the error appears on the code field instead.
            if (!(TextUtils.isEmpty(validateNumber))) {
                LogAgent2.log(5133);
                if (!isFindPassword) {
                    LogAgent2.log(100169);
                }
                new SendSmsCodeTask().execute(new String[]{validateNumber});
            } else {
                AppUtils.setErrorText(this, R.string.c_msg_error_validate_number, validateCodeEdit);
            }
        } else if (id == R.id.regisiter_resend_btn) {
            if (!Util.isNetworkAvailable(this)) {
                AppUtils.showToastWithContext(this, R.string.c_global_toast_network_error, this, Toast.LENGTH_LONG);
                return;
            }
            if (isFindPassword) {
                LogAgent.action("OS_FindPwd", "resend_code", null);
            } else {
                LogAgent.action("OS_SignUp", "resend_code", null);
            }

            verificationErrorView.setVisibility(View.INVISIBLE);
            boolean valid = false;
            try {
                // Resend validates the stored mobileNumber, not the edit text, because the number
                // field belongs to the hidden first step. A failure is reported on the visible
                // code field.
                int countryNum = Integer.valueOf(countryCode).intValue();
                valid = Util.isValidPhone(mobileNumber, countryNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!valid) {
                AppUtils.setErrorText(this, R.string.c_msg_error_phone, validateCodeEdit);
            } else {
                LogAgent2.log(5134);
                if (!isFindPassword) {
                    LogAgent2.log(100172);
                }
                new SendPhoneCodeTask().executeOnExecutor(AppExecutors.getExecutor(), mobileNumber);
                // The countdown starts as soon as the request is queued, whatever its outcome.
                startCountdown();
            }
        } else if (id == R.id.guide_login_btn) {
            // CLEAR_TOP reuses an existing LoginAccountActivity in the task.
            Intent intent = new Intent(this, LoginAccountActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("LoginAccountFragment.Login_from", 117);
            Bundle data = getIntent().getExtras();
            if (data != null) {
                // The copied extras are put after Login_from, so a Login_from among them replaces
                // 117. EXTRA_SHOW_REG_BTN is put last, so it is always false.
                intent.putExtras(data);
            }
            intent.putExtra("LoginAccountFragment.EXTRA_SHOW_REG_BTN", false);
            startActivityForResult(intent, REQ_CODE_LOGIN_EXP);
        } else if (id == R.id.sign_up_by_other) {
            // Flips between the two modes; switchTabMode then applies the layout for the new
            // value.
            if (currentTabMode == MODE_EMAIL) {
                currentTabMode = MODE_PHONE;
                switchTabMode();
            } else {
                currentTabMode = MODE_EMAIL;
                switchTabMode();
            }
        } else if (id == R.id.not_receive_msg) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.cc_659_not_receive_msg));
            builder.setMessage(getString(R.string.c_tips_edit_msg));
            // The positive button runs RegisterSubmitListener and the negative one runs
            // RegisterDialogCancelListener.
            RegisterSubmitListener registerSubmitListener = new RegisterSubmitListener(this);
            builder.setPositiveButton(getString(R.string.c_text_edit_msg_btn), registerSubmitListener);
            RegisterDialogCancelListener dialogCancelListener = new RegisterDialogCancelListener(this);
            builder.setNegativeButton(getString(R.string.button_discard), dialogCancelListener);
            builder.show();
        } else if (id == R.id.phone_check_layout) {
            // Makes the whole row toggle the show-password checkbox by forwarding the tap to it.
            findViewById(R.id.checkBox_phone_show_pwd).performClick();
        }
    }

    /**
     * The order matters here. Views and watchers are set up first, then initViews, then the intent
     * extras adjust fields and currentTabMode, which onStart later applies through switchTabMode
     * and updateStepView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_account);
        LogAgent2.log(1104);

        findViewById(R.id.send_btn).setOnClickListener(this);
        Button guideButton = (Button) findViewById(R.id.guide_login_btn);
        verificationErrorView = (TextView) findViewById(R.id.tv_verification_error);
        verificationErrorView.setVisibility(View.INVISIBLE);
        guideButton.setOnClickListener(this);
        emailEdit = (AutoCompleteTextView) findViewById(R.id.register_email);
        // emailEdit has two watchers, this activity for suggestions and RegisterInputWatcher,
        // which pwdEdit shares.
        emailEdit.addTextChangedListener(this);
        pwdEdit = (EditText) findViewById(R.id.register_pwd);
        signUpByOtherView = (TextView) findViewById(R.id.sign_up_by_other);
        signUpByOtherView.setOnClickListener(this);
        notReceiveMsgView = (TextView) findViewById(R.id.not_receive_msg);
        notReceiveMsgView.setOnClickListener(this);
        RegisterInputWatcher watcher = new RegisterInputWatcher(this);
        emailEdit.addTextChangedListener(watcher);
        // Clearing the field fires both watchers once with empty text.
        emailEdit.setText("");
        // Copies the saved account history into cachedEmails, which afterTextChanged reuses to
        // restore the dropdown. With no history, cachedEmails stays null and no adapter is set.
        ArrayList<String> accountList = Util.getAccountHistory(this);
        if (accountList.size() > 0) {
            int count = accountList.size();
            cachedEmails = new String[count];
            int index = 0;
            for (String str : accountList) {
                cachedEmails[index] = str;
                ++index;
            }
            ArrayAdapter<String> cachedAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cachedEmails);
            emailEdit.setAdapter(cachedAdapter);
        }
        pwdEdit.addTextChangedListener(watcher);
        // Must follow the notReceiveMsgView lookup above, because initViews sets that view's
        // visibility.
        initViews();
        TextView txtTerm = (TextView) findViewById(R.id.check_contracts_link);
        txtTerm.setOnClickListener(new RegisterLinkClickListener(this));
        // Both terms views render the same HTML resource, whose anchors become URLSpans through
        // Html.fromHtml.
        txtTerm.setText(Html.fromHtml(getString(R.string.cc621_login_tip)));
        txtTerm.setMovementMethod(LinkMovementMethod.getInstance());
        TextView txtTerm2 = (TextView) findViewById(R.id.check_contracts_link_2);
        txtTerm2.setOnClickListener(new RegisterNoticeClickListener(this));
        txtTerm2.setText(Html.fromHtml(getString(R.string.cc621_login_tip)));
        txtTerm2.setMovementMethod(LinkMovementMethod.getInstance());
        // Replace the plain URL spans with the app's own link spans
        TextView[] txtArray = {txtTerm, txtTerm2};
        for (TextView tv : txtArray) {
            CharSequence text = tv.getText();
            if (text instanceof Spannable) {
                Util.d("RegisterAccountActivity", "get link spans");
                int end = text.length();
                Spannable sp = (Spannable) text;
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                Util.d("RegisterAccountActivity", AppUtils.newBuilderOf("url spans length = ").append(urls.length).toString());
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                // clearSpans removes every span copied from the HTML, styling included. Afterwards
                // only the TermsLinkSpans added at the original anchor ranges remain, each opening
                // its own URL.
                style.clearSpans();
                for (int i = 0; i < urls.length; i++) {
                    String url = urls[i].getURL();
                    TermsLinkSpan span = new TermsLinkSpan(this, url);
                    style.setSpan(span, sp.getSpanStart(urls[i]), sp.getSpanEnd(urls[i]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Util.d("RegisterAccountActivity", "set spans " + i + ", start = " + sp.getSpanStart(urls[i]) + ", end = " + sp.getSpanEnd(urls[i]) + ", url = " + url);
                }
                tv.setText(style);
            }
        }
        Intent intent = getIntent();
        // Launch source used to pick analytics events. 103 also hides the guide-login button at
        // the end of onCreate.
        fromSource = intent.getIntExtra("RegisterAccountActivity.from", 9);
        fromPreOperationDialog = intent.getBooleanExtra("intent_from_pre_operation_dialog", false);
        needShareMyCard = intent.getBooleanExtra(EXTRA_NEED_SHARE_MY_CARD, false);
        boolean isMobile = false;
        // A launch from the login screen pre-fills the email and password. A mobile number is
        // filled in only if it is valid for the device's country code, and then focus moves on to
        // the password. Otherwise the number field gets focus.
        if (intent.getBooleanExtra("RegisterAccountActivity.fromLogin", false)) {
            emailEdit.setText(intent.getStringExtra("RegisterAccountActivity.email"));
            pwdEdit.setText(intent.getStringExtra("RegisterAccountActivity.pwd"));
            mobileNumber = intent.getStringExtra("RegisterAccountActivity.MOBILE");
            if (!TextUtils.isEmpty(mobileNumber)) {
                boolean valid = Util.isValidPhoneForCountry(mobileNumber,
                        Util.getCountryCode(this));
                if (!valid) {
                    mobileNumberEdit.setFocusable(true);
                    mobileNumberEdit.requestFocus();
                } else {
                    mobileNumberEdit.setText(mobileNumber);
                    mobileNumberEdit.setSelection(mobileNumber.length());
                    mobileNumberEdit.setNextFocusDownId(R.id.register_mobile_psw);
                    mobilePwdEdit.requestFocus();
                }
            } else {
                mobileNumberEdit.setFocusable(true);
                mobileNumberEdit.requestFocus();
            }
            guideButton.setVisibility(View.GONE);
            // With no mobile number and no verificationCode/register flag, the screen opens in
            // MODE_PHONE.
            if (TextUtils.isEmpty(mobileNumber)) {
                if (!intent.getBooleanExtra("RegisterAccountActivity.verificationCode/register", false)) {
                    isMobile = true;
                }
            }
        }
        String verifyedPhone = intent.getStringExtra("RgisterAcccountActivity.verify_phone");
        // A verified phone from the intent replaces any mobile number taken from the fromLogin
        // extras.
        if (!TextUtils.isEmpty(verifyedPhone)) {
            mobileNumber = verifyedPhone;
        }
        isFindPassword = intent.getBooleanExtra("RgisterAcccountActivity.findpwd", false);
        isArMobileCheck = intent.getBooleanExtra("RgisterAcccountActivity.ar_mobile_ckeck", false);
        // Find-password mode reuses the phone form: it forces MODE_EMAIL, retitles the screen and
        // buttons, switches actionType and hides the terms, toggle and SMS-help views.
        if (isFindPassword) {
            guideButton.setVisibility(View.GONE);
            currentTabMode = MODE_EMAIL;
            setTitle(R.string.find_pwd_btn);
            actionType = "reset_password";
            mobilePwdEdit.setHint(R.string.input_new_pwd_hint);

            String mobile = intent.getStringExtra("FindPasswordActivity.account");
            if (!TextUtils.isEmpty(mobile)) {
                mobileNumberEdit.setText(mobile);
            }

            checkButton.setText(R.string.c_msg_reset_pass);
            findViewById(R.id.check_contracts_link).setVisibility(View.GONE);
            findViewById(R.id.check_contracts_link_2).setVisibility(View.GONE);
            signUpByOtherView.setVisibility(View.GONE);
            notReceiveMsgView.setVisibility(View.GONE);
            sendValidateButton.setText(R.string.c_register_send_validation);
        }
        // When the app reports no phone-registration support, sign-up also opens in MODE_PHONE.
        if (!isFindPassword && !isMobile && !Util.isPhoneRegisterSupported(this)) {
            isMobile = true;
        }
        // An explicit registerByEmail extra overrides every earlier decision about isMobile.
        if (intent.hasExtra("RegisterAccountActivity.registerByEmail")) {
            isMobile = intent.getBooleanExtra("RegisterAccountActivity.registerByEmail", false);
        }
        isContinue = intent.getBooleanExtra("RegisterAccountActivity.continue", false);
        // Continuing a saved phone registration: isMobile is forced false and the MOBILE extra is
        // read as "code::number". For example "44::7700" gives countryCode "44" and mobileNumber
        // "7700". A value that does not split into exactly two parts is ignored.
        if (intent.hasExtra("RegisterAccountActivity.continue")) {
            isMobile = false;

            String pair = intent.getStringExtra("RegisterAccountActivity.MOBILE");
            mobilePwdEdit.setText(intent.getStringExtra("RegisterAccountActivity.pwd"));
            if (!TextUtils.isEmpty(pair)) {
                String[] codeNumber = pair.split("::");
                if (codeNumber != null && codeNumber.length == 2) {
                    countryCode = codeNumber[0];
                    mobileNumber = codeNumber[1];
                    mobileNumberEdit.setText(mobileNumber);
                }
            }
        }
        // isMobile can only move the screen to MODE_PHONE; otherwise currentTabMode keeps its
        // earlier value. onStart may also force MODE_PHONE for the international build.
        if (isMobile) {
            currentTabMode = MODE_PHONE;
        }
        ((CheckBox) findViewById(R.id.checkBox_email_show_pwd)).setOnCheckedChangeListener(new RegisterPasswordToggleListener(this));
        ((CheckBox) findViewById(R.id.checkBox_phone_show_pwd)).setOnCheckedChangeListener(new RegisterConfirmPasswordToggleListener(this));
        // The promotional web content loads only for sign-up and only when ExpandUtil reports it
        // as loaded. Otherwise webView stays null.
        if (!isFindPassword && ExpandUtil.loaded) {
            webView = (WebView) findViewById(R.id.wv_operation_content);
            new ExpandUtil.OperationContentTask(this, webView).execute();
        }

        // a VIP order bought before signing up waits for this account (IF_HAS_UNINHERITED_VIP)
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("IF_HAS_UNINHERITED_VIP", false)) {
            // The account pre-fill applies only while the IF_HAS_UNINHERITED_VIP preference is
            // true and an "account" extra is non-empty.
            String account = getIntent().getStringExtra("account");
            if (!TextUtils.isEmpty(account)) {
                emailEdit.setText(account);
            }
        }
        if (fromSource == 103) {
            guideButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the non-cancelable spinner that RegisterEmailTask shows through
     * showDialog(DIALOG_REGISTER). Every other id goes to the default implementation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != DIALOG_REGISTER) {
            return super.onCreateDialog(id);
        }
        ProgressDialog2 dialog = new ProgressDialog2(this);
        dialog.setMessage(getString(R.string.register_in));
        dialog.setCancelable(false);
        dialog.setStyle(ProgressDialog.STYLE_SPINNER);
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is cancelled on destroy so that its timer thread stops ticking for a
        // destroyed activity.
        Util.destroyWebView(webView);
        if(countdownTimer != null){
            countdownTimer.cancel();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar home button goes through onBackPressed, so the quit confirmation also
            // applies during code verification.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Restores the two values saved by onSaveInstanceState under the same keys. A saved
     * countryCode stops updateStepView from replacing it with the locale default.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            sharePath = savedInstanceState.getString("mImageFilePath");
            countryCode = savedInstanceState.getString("mPhoneIso");
        }
    }

    protected void onResume() {
        super.onResume();
        if (isFindPassword) {
            LogAgent.pageView("OS_FindPwd", null);
        } else {
            LogAgent.pageView("OS_SignUp", null);
        }
    }

    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("mImageFilePath", sharePath);
        savedInstanceState.putString("mPhoneIso", countryCode);
    }

    /**
     * Runs on every start, not only the first, so the tab and step layouts are re-applied each
     * time the screen returns. Extras that fixed currentTabMode in onCreate may be overridden here
     * for the international build.
     */
    protected void onStart() {
        super.onStart();
        if (AppConfig.getInstance().isInternationalVersion() && !isFindPassword) {
            currentTabMode = MODE_PHONE;
        }
        switchTabMode();

        AppUtils.logBuilderInt(AppUtils.newBuilderOf("step="), currentStep, "RegisterAccountActivity");
        updateStepView();

        // While the launching intent has the "continue" extra, each start posts message 22 with
        // arg1 1 and the typed number, as a successful code request does.
        if (getIntent() != null && getIntent().hasExtra("RegisterAccountActivity.continue")) {
            handler.sendMessage(handler.obtainMessage(22, 1, 0, mobileNumberEdit.getText().toString()));
        }

        if (needSubmitRegister) {
            needSubmitRegister = false;
            new VerifySmsTokenTask(this).execute(new String[]{mobileNumber, "register"});
        }
    }

    /**
     * emailPostal is the token returned by registerByEmail. The email and password forwarded are
     * the fields set by the send_btn click, and the REQ_CODE_LOGIN result is handled in
     * onActivityResult.
     */
    private void startCheckStateActivity(String emailPostal) {
        Intent intent = new Intent(this, CheckStateActivity.class);
        intent.putExtra("intent_from_pre_operation_dialog", fromPreOperationDialog);
        intent.putExtra(EXTRA_NEED_SHARE_MY_CARD, needShareMyCard);
        intent.putExtra("CheckStateActivity.intent_is_register", true);
        intent.putExtra("CheckStateActivity.intent_email", email);
        intent.putExtra("CheckStateActivity.intent_password", password);
        intent.putExtra("CheckStateActivity.intent_firstname", "");
        intent.putExtra("CheckStateActivity.intent_lastname", "");
        intent.putExtra("CheckStateActivity.intent_email_postal", emailPostal);
        intent.putExtra("CheckStateActivity.intent_im_chat", getIntent().getBooleanExtra("RegisterAccountActivity.im_chat", false));
        startActivityForResult(intent, REQ_CODE_LOGIN);
    }

    /**
     * Shown when the server reports 107 for an entered code. OK runs ClearFocusDialogListener.
     */
    private void showValidateNumberError(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.dlg_title));
        builder.setMessage(getString(R.string.c_msg_error_validate_number));
        ClearFocusDialogListener dialogListener = new ClearFocusDialogListener(this);
        builder.setPositiveButton(getString(R.string.button_ok), dialogListener);
        builder.show();
    }

    private static final int DIALOG_REGISTER = 200;

    /**
     * Submits the phone sign-up or password reset with smsToken. The params are {phone, password},
     * and the result is 0 on success, -1 when no token is held, or the TianShuException error
     * code.
     */
    class RegisterSubmitTask extends AsyncTask {
        final RegisterAccountActivity activity = RegisterAccountActivity.this;
        String password;
        String phone;
        ProgressDialog2 progressDialog = null;

        protected Object doInBackground(Object[] params) {
            int apiResult = 0;
            String[] argArray = (String[]) params;
            this.phone = argArray[0];
            String pwd = argArray[1];
            this.password = pwd;
            AppUtils.logVerbose("phone=", phone, "RegisterAccountActivity");
            try {
                if (!TextUtils.isEmpty(smsToken)) {
                    String uuid = Util.getClientId();
                    // In reset mode the token sets the new password. In sign-up mode it registers
                    // the mobile account with this client's id, app id and vendor.
                    if (isFindPassword) {
                        TianShuAPI.setPasswordBySms(smsToken, pwd);
                    } else {
                        String appId = ((BcrApplication) getApplication()).getClientAppId();
                        String vendorId = BcrApplication.vendor;
                        TianShuAPI.registerByMobile(smsToken, pwd, null, null, uuid, null, null, appId, vendorId);
                        //向server发送反馈信息
                        if (BcrApplication.sBaseUrlA != null) {
                            ColorResolver.sendFeedback(getApplication(), new MsgFeedbackEntity(BcrApplication.sBaseUrlA, BcrApplication.sBaseUrlB, "Register"));
                        }
                    }
                } else {
                    apiResult = -1;
                }
            } catch (TianShuException e) {
                e.printStackTrace();
                apiResult = e.getErrorCode();
            }
            Util.d("RegisterAccountActivity", "result=" + apiResult);
            return apiResult;
        }

        protected void onPostExecute(Object result) {
            Integer resultVal = (Integer) result;
            // On success both modes log in immediately with the same phone and password. Reset
            // uses RegisterProgressListener. Sign-up first removes the cached registration keys,
            // sets KEY_SHOW_TOAST_SPECIAL_MARKET and shows a toast, then uses
            // RegisterSkipListener.
            if (resultVal == 0) {
                if (isFindPassword) {
                    RegisterProgressListener registerListener = new RegisterProgressListener(this);
                    LoginAccountFragment.startLoginTask(RegisterAccountActivity.this, phone, password, registerListener);
                } else {
                    LogAgent2.log(100170);

                    PreferenceManager.getDefaultSharedPreferences(RegisterAccountActivity.this).edit()
                            .remove(KEY_CATCHE_ACCOUNT)
                            .remove(KEY_CATCHE_IS_FIND_PWD)
                            .remove(KEY_CATCHE_PASSWORD)
                            .remove(KEY_CATCHE_EMAIL_POSTAL)
                            .putBoolean("KEY_SHOW_TOAST_SPECIAL_MARKET", true)
                            .commit();
                    Toast.makeText(RegisterAccountActivity.this, getString(R.string.cc_659_register_success), Toast.LENGTH_SHORT).show();

                    LogAgent2.log(5211);
                    RegisterSkipListener registerSkipListener = new RegisterSkipListener(this);
                    LoginAccountFragment.startLoginTask(RegisterAccountActivity.this, phone, password, registerSkipListener);
                }
            } else {
                String errMsg;
                // Any non-zero result, -1 included, gets the generic failure message for the
                // current mode.
                if (isFindPassword) {
                    errMsg = getString(R.string.c_msg_reset_pass_failed);
                } else {
                    errMsg = getString(R.string.c_mycard_register_toast_register_fail);
                }
                Toast.makeText(RegisterAccountActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }

        protected void onPreExecute() {
            progressDialog = new ProgressDialog2(RegisterAccountActivity.this);
            progressDialog.setMessage(getString(R.string.c_text_registing));
            progressDialog.setCancelable(false);
        }
    }

    /**
     * Verifies the typed SMS code for countryCode, mobileNumber and actionType. Success stores the
     * returned token in smsToken and drops the cached registration keys. The result is 0 or the
     * server's error code.
     */
    class SendSmsCodeTask extends AsyncTask {
        private ProgressDialog2 progressDialog = null;

        protected Object doInBackground(Object[] params) {
            String[] args = (String[]) params;
            String verifyCode = args[0];
            int code = 0;
            try {
                smsToken = TianShuAPI.verifySmsVcode(countryCode, mobileNumber, actionType, verifyCode);
                SharedPreferences.Editor storage = PreferenceManager.getDefaultSharedPreferences(RegisterAccountActivity.this.getBaseContext()).edit();
                storage.remove(KEY_CATCHE_ACCOUNT).remove(KEY_CATCHE_IS_FIND_PWD).remove(KEY_CATCHE_PASSWORD).remove(KEY_CATCHE_EMAIL_POSTAL).commit();
                Util.d("RegisterAccountActivity", "mSMSToken received");
            } catch (TianShuException e) {
                e.printStackTrace();
                code = e.getErrorCode();
            }
            return code;
        }

        protected void onPostExecute(Object result) {
            Integer resultVal = (Integer) result;
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            verificationErrorView.setVisibility(View.INVISIBLE);
            // On success an AR mobile check returns RESULT_OK at once. Otherwise
            // RegisterSubmitTask is started with the phone password. Codes 107, 211 and 102 have
            // their own messages, and any other code only leaves the error view hidden.
            if (resultVal == 0) {
                verificationErrorView.setVisibility(View.INVISIBLE);
                if (isArMobileCheck) {
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                LogAgent2.log(5135);
                String pwd = mobilePwdEdit.getText().toString();
                new RegisterSubmitTask().execute(new String[]{mobileNumber, pwd});
            } else if (resultVal == 107) {
                if (!isFindPassword) {
                    LogAgent2.log(100171);
                }
                showValidateNumberError(RegisterAccountActivity.this);
            } else if (resultVal == 211) {
                Toast.makeText(RegisterAccountActivity.this, R.string.c_msg_send_sms_error_211, Toast.LENGTH_LONG).show();
            } else if (resultVal == 102) {
                Toast.makeText(RegisterAccountActivity.this, R.string.c_msg_error_phone, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * The dialog is created lazily and shown before the request; onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog2(RegisterAccountActivity.this);
            }
            progressDialog.show();
        }
    }

    /**
     * Cache keys written when an email registration or a phone code request succeeds and removed
     * after SMS verification or a successful phone registration. The account holds the email on
     * the email path and "code::number" on the phone path.
     */
    public static final String KEY_CATCHE_ACCOUNT = "key_register_catche_account";
    public static final String KEY_CATCHE_IS_FIND_PWD = "key_register_catche_is_find_pwd";
    public static final String KEY_CATCHE_PASSWORD = "key_register_catche_password";
    public static final String KEY_CATCHE_EMAIL_POSTAL = "key_register_catche_email_postal";
    /**
     * Read from the launching intent in onCreate and forwarded to CheckStateActivity.
     */
    public static final String EXTRA_NEED_SHARE_MY_CARD = "EXTRA_NEED_SHARE_MY_CARD";
    /**
     * True while the account-history adapter is active, and also at start. afterTextChanged sets
     * it false when it installs domain suggestions, which lets the history come back once the "@"
     * is gone.
     */
    private boolean suggestionsAvailable = true;

    /**
     * Registers by email. The returned token becomes the emailPostal handed to CheckStateActivity.
     * On success it caches the account, password, token and mode in SharedPreferences. The
     * returned errorCode stays 0 on success or comes from the caught exception.
     */
    class RegisterEmailTask extends AsyncTask {
        String registerToken;
        int errorCode = 0;
        int emailState = 0;

        protected Object doInBackground(Object[] params) {
            String[] argArray = (String[]) params;
            try {
                String uuid = Util.getClientId();
                String appId = ((BcrApplication) getApplication()).getClientAppId();
                registerToken = TianShuAPI.registerByEmail(argArray[0], argArray[1], argArray[2], argArray[3], uuid, "", null, appId, null);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RegisterAccountActivity.this.getBaseContext()).edit();
                editor.putString(KEY_CATCHE_ACCOUNT, argArray[0]).putString(KEY_CATCHE_PASSWORD, argArray[1]).putString(KEY_CATCHE_EMAIL_POSTAL, registerToken).putBoolean(KEY_CATCHE_IS_FIND_PWD, isFindPassword).commit();
                //向server发送反馈信息
                if (BcrApplication.sBaseUrlA != null) {
                    ColorResolver.sendFeedback(getApplication(), new MsgFeedbackEntity(BcrApplication.sBaseUrlA, BcrApplication.sBaseUrlB, "Register"));
                }
            } catch (AccountAleradyRegisterException e) {
                e.printStackTrace();
                logger.error("register", e);
                // The already-registered exception also supplies emailState, which onPostExecute
                // uses to pick between two messages for code 202.
                errorCode = e.getErrorCode();
                emailState = e.getEmailState();
            } catch (TianShuException e) {
                e.printStackTrace();
                logger.error("register", e);
                errorCode = e.getErrorCode();
            }
            return errorCode;
        }

        protected void onPostExecute(Object result) {
            Integer resultVal = (Integer) result;
            try {
                // dismissDialog throws if the dialog was never shown for this activity instance,
                // for example after re-creation, so the failure is caught to keep the result
                // handling running.
                dismissDialog(DIALOG_REGISTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (resultVal == 0) {
                startCheckStateActivity(registerToken);
            } else if (resultVal == 202) {
                // emailState 1 gets the already-bound message. Any other 202 falls back to
                // getErrorMessage, which gives the generic email-registered text.
                if (emailState == 1) {
                    Toast.makeText(RegisterAccountActivity.this, R.string.c_tianshu_error_email_already_bound, Toast.LENGTH_LONG).show();
                } else {
                    String errMsg = getErrorMessage(errorCode);
                    Toast.makeText(RegisterAccountActivity.this, errMsg, Toast.LENGTH_LONG).show();
                }
            } else if (resultVal == -99) {
                String errMsg = getErrorMessage(errorCode);
                Toast.makeText(RegisterAccountActivity.this, errMsg, Toast.LENGTH_LONG).show();
            } else {
                String errMsg = getErrorMessage(errorCode);
                Toast.makeText(RegisterAccountActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        }

        protected void onPreExecute() {
            showDialog(DIALOG_REGISTER);
        }

        /**
         * Maps error codes to text: -100 and -99 mean network error, 102 means bad email format,
         * 202 means the email is registered, and anything else gets the generic failure text. For
         * example 202 with emailState 0 shows c_tianshu_error_email_reg.
         */
        private String getErrorMessage(int errCode) {
            switch (errCode) {
                case -100:
                case -99:
                    return getString(R.string.c_global_toast_network_error);
                case 102:
                    return getString(R.string.email_format_wrong);
                case 202:
                    return getString(R.string.c_tianshu_error_email_reg);
            }
            return getString(R.string.register_fail);
        }
    }

    /**
     * Required by TextWatcher; only afterTextChanged does any work for emailEdit.
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Looks up the number before requesting a code. The result is -100 for a reset of an unknown
     * or revision-1 number, -101 when the lookup returns revision 1 during sign-up, or 202 when
     * sign-up finds the number in another state. Otherwise it is the code from sending the SMS,
     * which is 0 on success.
     */
    class SendPhoneCodeTask extends AsyncTask {
        String mobile;
        String password;

        protected Object doInBackground(Object[] params) {
            mobile = (String) params[0];
            int code = 0;
            int queryCode = 0;
            TianShuAPI.QueryKeyResult queryKeyResult = null;
            try {
                queryKeyResult = TianShuAPI.queryFolderByField("mobile", mobile);
            } catch (TianShuException e) {
                e.printStackTrace();
                queryCode = e.getErrorCode();
            }
            // && binds tighter than ||, so this reads as (reset and lookup error 201) or (reset
            // and revision 1).
            if (isFindPassword && queryCode == 201 || (isFindPassword && (queryKeyResult != null && queryKeyResult.getRevision() == 1))) {
                code = -100;
            } else if (queryKeyResult != null && queryKeyResult.getRevision() == 1) {
                code = -101;
            } else if (isFindPassword || queryCode == 201) {
                try {
                    String uuid = Util.getClientId();
                    String appId = ((BcrApplication) getApplication()).getClientAppId();
                    TianShuAPI.sendSmsVcode(countryCode, mobile, actionType, uuid, appId);
                    // Caches "code::number", the mode and the password read in onPreExecute so
                    // that a later launch can continue the registration.
                    PreferenceManager.getDefaultSharedPreferences(RegisterAccountActivity.this.getBaseContext()).edit().putString(KEY_CATCHE_ACCOUNT, countryCode + "::" + mobile).putBoolean(KEY_CATCHE_IS_FIND_PWD, isFindPassword).putString(KEY_CATCHE_PASSWORD, password).commit();
                } catch (TianShuException e) {
                    e.printStackTrace();
                    code = e.getErrorCode();
                }
            } else {
                code = 202;
            }
            return code;
        }

        protected void onPostExecute(Object result) {
            Integer resultVal = (Integer) result;
            super.onPostExecute(result);
            if (resultVal == 0) {
                // Message 22 carries arg1 1 for success or 2 for failure, with the number as obj.
                // On failure it is followed by a message or field error matching the code.
                handler.sendMessage(handler.obtainMessage(22, 1, 0, mobile));
            } else {
                handler.sendMessage(handler.obtainMessage(22, 2, 0, mobile));
                if (resultVal == 211) {
                    Toast.makeText(RegisterAccountActivity.this, R.string.c_msg_send_sms_error_211, Toast.LENGTH_LONG).show();
                } else if (resultVal == 102) {
                    mobileNumberEdit.requestFocus();
                    AppUtils.setErrorText(RegisterAccountActivity.this, R.string.c_msg_error_phone, mobileNumberEdit);
                } else if (resultVal == 202) {
                    mobileNumberEdit.requestFocus();
                    AppUtils.setErrorText(RegisterAccountActivity.this, R.string.c_sign_msg_mobile_registered, mobileNumberEdit);
                } else if (resultVal == -100) {
                    Toast.makeText(RegisterAccountActivity.this, R.string.c_globat_email_not_reg, Toast.LENGTH_LONG).show();
                } else if (resultVal == -101) {
                    Toast.makeText(RegisterAccountActivity.this, R.string.c_account_mobile_already_bond, Toast.LENGTH_LONG).show();
                }
            }
        }

        protected void onPreExecute() {
            // The password is read here on the UI thread, so doInBackground never touches the
            // view. Message 21 is posted before any network work starts.
            password = AppUtils.getTrimmedText(mobilePwdEdit);
            handler.sendMessage(handler.obtainMessage(21));
            super.onPreExecute();
        }
    }

    /**
     * Polls for an SMS token after the user sends the registration SMS themselves. The params are
     * {phone, action}, and the result is 0 for a token, -1 for failure or exhaustion, and -2 when
     * the wait dialog has been closed.
     */
    class VerifySmsTokenTask extends AsyncTask {

        public VerifySmsTokenTask(Context context) {
            this.context = context;
        }

        private Context context = null;
        private ProgressDialog2 waitDialog = null;

        // Polls up to three times for the SMS token while the wait dialog is showing
        protected Object doInBackground(Object[] params) {
            String[] args = (String[]) params;
            String phone = args[0];
            String action = args[1];
            // At most three queries. Error 211 sleeps 10 seconds except after the last attempt,
            // while an empty token retries at once. For example, 211 twice and then a token takes
            // about 20 seconds.
            for (int retryCount = 0; retryCount < 3; retryCount++) {
                // Closing the wait dialog stops the poll at the next attempt. onPostExecute shows
                // nothing for -2.
                if (waitDialog == null || !waitDialog.isShowing()) {
                    return -2;
                }
                try {
                    JSONObject jo = TianShuAPI.querySms(phone, action);
                    smsToken = jo.optString("sms_token");
                    if (!TextUtils.isEmpty(smsToken)) {
                        LogAgent2.log(5209);
                        return 0;
                    }
                } catch (TianShuException e) {
                    e.printStackTrace();
                    int errcode = e.getErrorCode();
                    // Only 211 is retried; any other error code ends the poll with -1.
                    if (errcode != 211) {
                        return -1;
                    }
                    if (retryCount != 2) {
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
            LogAgent2.log(5210);
            return -1;
        }

        protected void onPostExecute(Object result) {
            Integer resultVal = (Integer) result;
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            // A token leads straight into RegisterSubmitTask with the trimmed password. -1 shows a
            // non-cancelable tip formatted with the number and lastErrorInfo.
            if (resultVal == 0) {
                LogAgent2.log(100175);
                String pwd = AppUtils.getTrimmedText(mobilePwdEdit);
                new RegisterSubmitTask().execute(new String[]{mobileNumber, pwd});
            } else if (resultVal == -1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.c_text_tips);
                builder.setCancelable(false);
                String errMsg = getString(R.string.c_error_check_sms_mobile_failed, mobileNumber, lastErrorInfo);
                builder.setMessage(errMsg);
                builder.setPositiveButton(R.string.button_ok, null);
                builder.create().show();
            }
        }

        /**
         * The dialog is shown before doInBackground starts, so the first isShowing check passes.
         * Dismissing it, for example with back, cancels the remaining attempts.
         */
        protected void onPreExecute() {
            waitDialog = new ProgressDialog2(context);
            waitDialog.setMessage(getString(R.string.c_text_check_sms_mobile));
            waitDialog.show();
        }
    }
}
