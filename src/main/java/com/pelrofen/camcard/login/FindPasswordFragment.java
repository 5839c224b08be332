/*
 * Password-recovery screen that lets a user request a reset by phone or by email, chosen by the
 * PASSWORD_TYPE argument (1 for phone, 0 for email). onCreateView reads the arguments, shows the
 * matching input and fills the email field's suggestions from saved history plus accounts in the
 * provider. sendVerifyCode validates the input, then either starts a phone reset through
 * LoginHelper, passing this fragment as the register callback, or runs an email check task with
 * its own callback. onRegisterResult posts message 22 to the handler with the outcome.
 * loginAccount and loginIso carry the account between these steps.
 */
package com.pelrofen.camcard.login;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.ReportLogActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tsapp.RegisterAccountActivity;
import com.pelrofen.tsapp.sync.AccountTasks;
import com.pelrofen.util.executor.AppExecutors;
import com.pelrofen.view.ClearEditText;

import ui.progress.ProgressDialog2;

import java.util.ArrayList;

public class FindPasswordFragment extends Fragment implements View.OnClickListener, RegisterAccountTask.RegisterCallback  {
    TextView countryCodeView;
    EditText mobileInput;
    ClearEditText emailInput;
    private TextView hintText;
    private TextView noLongerUseText;
    private TextView sendButton;
    ProgressDialog2 progressDialog;
    String[] accountNames;
    /**
     * 1 selects the phone flow and 0 the email flow; any other value leaves both inputs at their
     * layout defaults and sends nothing.
     */
    int passwordType;
    /**
     * The phone number or email, and the country code without its '+'; seeded from arguments, then
     * overwritten by sendVerifyCode with the normalized number that later goes into handler
     * messages.
     */
    String loginAccount;
    String loginIso;
    boolean ready = true;
    String tag = FindPasswordFragment.class.getSimpleName();
    /**
     * Receives the result messages built in onRegisterResult; it is created along with the
     * fragment.
     */
    Handler handler = new FindPasswordHandler(this);
    private View rootView;
    private LinearLayout areaCodeLayout;
    private LinearLayout mobileInputLayout;

    /**
     * Opens the log-report screen with a prefilled feedback comment and the account to hide. For
     * phone the code is joined directly to the number, e.g. code 86 and number 13800000000 give
     * 8613800000000.
     */
    void contactSupport() {
        String comment = getString(R.string.cc_base_5_7_feedback_phone_email_login_problem);
        if (!Util.isActivityFinished(getActivity())) {
            Intent intent = new Intent(getActivity(), ReportLogActivity.class);
            intent.putExtra("extra_contact_support_comment_text", comment);
            intent.putExtra("extra_contact_support_hide_string",
                    passwordType == 1 ? loginIso + loginAccount : loginAccount);
            startActivity(intent);
        }
    }

    /**
     * The network check comes first, so no dialog or task starts while offline.
     */
    void sendVerifyCode() {
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), getString(R.string.c_global_toast_network_error), Toast.LENGTH_LONG);
            return;
        }
        try {
            String pageId = "";
            boolean validPhone = false;
            if (passwordType == 1) {
                pageId = "";
                // the country code text starts with '+'
                loginIso = countryCodeView.getText().toString().trim().substring(1);
                loginAccount = mobileInput.getText().toString().trim();
                // A non-numeric country code makes Integer.valueOf throw; the catch leaves
                // validPhone false, so the phone error is shown instead of aborting.
                try {
                    validPhone = Util.isValidPhone(loginAccount, Integer.valueOf(loginIso).intValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (validPhone) {
                    // Replaces the typed number with its normalized form, so the reset request and
                    // the later result messages both use it.
                    loginAccount = Util.normalizePhoneNumber(getActivity(), loginAccount,
                            Integer.valueOf(loginIso).intValue()).mData;
                    // The progress dialog is created once and reused on later taps.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog2(getActivity());
                    }
                    progressDialog.show();
                    LoginHelper.requestPasswordReset(getActivity(), this, loginAccount, loginIso);
                } else {
                    mobileInput.requestFocus();
                    mobileInput.setError(Util.formatErrorText(getString(R.string.c_msg_error_phone)));
                }
            } else if (passwordType == 0) {
                pageId = "";
                loginAccount = emailInput.getText().toString().trim();
                if (Util.isValidEmail(loginAccount)) {
                    // The email flow checks the address together with the current account on the
                    // app executor, off the main thread; EmailCheckCallback handles the answer.
                    AccountTasks.CheckEmailTask task = new AccountTasks.CheckEmailTask(getActivity(), loginAccount,
                            ((BcrApplication) getActivity().getApplication()).getCurrentAccount());
                    task.setCallback(new EmailCheckCallback(this));
                    task.executeOnExecutor(AppExecutors.getExecutor(), new String[0]);
                } else {
                    Util.showToast(getActivity().getApplicationContext(),
                            getString(R.string.c_login_username_form_error), Toast.LENGTH_SHORT);
                    emailInput.requestFocus();
                }
            }
            // Logged for both flows after validation, even when the input was rejected.
            LogAgent.action(pageId, "click_send_verif_code", null);
        } catch (Exception e) {
            Util.info(tag, e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the country code view is handled here; the picker opens preselected with the
        // current loginIso, and FindPasswordCountryCodeWatcher receives the choice.
        switch (v.getId()) {
            case R.id.tv_countrycode:
                RegisterAccountActivity.CountryCodeDialogFragment fragment = RegisterAccountActivity.CountryCodeDialogFragment.newInstance(loginIso);
                fragment.setListener(new FindPasswordCountryCodeWatcher(this));
                // The picker is not shown if the host activity is already finished.
                if (!Util.isActivityFinished(getActivity())) {
                    fragment.show(getActivity().getSupportFragmentManager(), tag + "_countryCode" );
                }
                break;
            default:
                break;
        }
    }
    /**
     * Attached to the whole area-code layout in onCreateView, so taps anywhere on the layout are
     * handled, not only on the code text.
     */
    private View.OnClickListener areaCodeClickListener = new CountryCodeClickListener(this);


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_find_password, container, false);
        // Without arguments passwordType stays 0, so the email layout is shown with a null
        // account.
        if (getArguments() != null) {
            passwordType = getArguments().getInt("PASSWORD_TYPE");
            loginAccount = getArguments().getString("LOGIN_ACCOUNT");
            loginIso = getArguments().getString("LOGIN_ISO");
        }
        String pageID = passwordType == 0 ? "" : "";
        LogAgent.pageView(pageID,null);
        TextView findPasswordText = rootView.findViewById(R.id.tv_find_pwd_title);
        hintText = rootView.findViewById(R.id.tv_find_pwd_hint);
        sendButton = rootView.findViewById(R.id.tv_find_pwd_send);
        noLongerUseText = rootView.findViewById(R.id.tv_find_pwd_no_longer_use);
        emailInput = rootView.findViewById(R.id.et_find_pwd_email);
        mobileInputLayout = rootView.findViewById(R.id.ll_find_pwd_mobile_input);
        areaCodeLayout = rootView.findViewById(R.id.ll_phone_area_code);
        countryCodeView = rootView.findViewById(R.id.tv_countrycode);
        mobileInput = rootView.findViewById(R.id.et_register_mobile_number);

        areaCodeLayout.setOnClickListener(areaCodeClickListener);

        switch (passwordType) {
            case 0:
                noLongerUseText.setText(getString(R.string.cc_base_5_7_find_password_no_longer_use_email));
                hintText.setText(getString(R.string.cc_base_5_7_find_password_email_desc));
                emailInput.setVisibility(View.VISIBLE);
                emailInput.setText(loginAccount);
                mobileInputLayout.setVisibility(View.GONE);
                break;
            case 1:
                noLongerUseText.setText(getString(R.string.cc_base_5_7_find_password_no_longer_use));
                hintText.setText(getString(R.string.cc_base_5_7_find_password_mobilr_desc));
                emailInput.setVisibility(View.GONE);
                mobileInputLayout.setVisibility(View.VISIBLE);
                mobileInput.setText(loginAccount);
                // Restores the '+' prefix that sendVerifyCode strips before parsing.
                countryCodeView.setText("+" + loginIso);
                break;
            default:
                break;
        }
        emailInput.requestFocus();


        // add dropdown list
        ArrayList<String> emails = Util.getEmailHistory(getActivity());
        // Merges the saved email history with account names from the accounts provider, skipping
        // empty names and names already listed, so each suggestion appears once.
        Cursor c = getActivity().getContentResolver().query(ProviderSyncHelper.AccountsColumns.CONTENT_URI,
                new String[]{"account_name"}, null, null, null);
        if(c != null){
            while(c.moveToNext()){
                String emailAddress = c.getString(0);
                if(!TextUtils.isEmpty(emailAddress)) {
                    if(!emails.contains(emailAddress)) {
                        emails.add(emailAddress);
                    }
                }
            }
            c.close();
        }

        // The dropdown adapter is set only when at least one suggestion exists.
        int size = emails.size();
        if (size > 0) {
            accountNames = new String[size];
            for (int i = 0; i < size; i++) {
                accountNames[i] = emails.get(i);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                    accountNames);
            emailInput.setAdapter(adapter);
        }

        noLongerUseText.setOnClickListener(new InvalidNumberClickListener(this));
        sendButton.setOnClickListener(new FindPasswordActionClickListener(this));
        emailInput.addTextChangedListener(new EmailAutoCompleteWatcher(this));
        return this.rootView;
    }

    /**
     * Does nothing before the view is created, while mobileInput is still null. With a
     * 13-character number the cursor lands at 11; with a 7-character one it lands at the end.
     */
    void setMobileNumber(CharSequence number) {
        if (mobileInput != null) {
            mobileInput.setText(number);
            // keep the cursor within the first 11 characters
            Selection.setSelection(mobileInput.getText(), Math.min(11, mobileInput.getText().length()));
        }
    }

    @Override
    public void onRegisterResult(int ret) {
        // The result is dropped if the host activity has finished.
        if (Util.isActivityFinished(getActivity())) {
            return;
        }

        // Code 0 posts message 22 with arg1 1. Any other code posts arg1 2. Both carry the
        // account. Known failure codes then add a toast or a field error, and unknown codes get
        // only the message.
        if (ret == 0) {
            Message resultMsg = handler.obtainMessage(22, 1, 0);
            resultMsg.obj = loginAccount;
            handler.sendMessage(resultMsg);
        } else {
            Message resultMsg;
            resultMsg = handler.obtainMessage(22, 2, 0);
            resultMsg.obj = loginAccount;
            handler.sendMessage(resultMsg);
            if (ret == 211) {
                Util.showToastRes(this.getActivity(), R.string.c_msg_send_sms_error_211, Toast.LENGTH_LONG);
            } else if (ret == 102
                    || ret == 208) {
                mobileInput.requestFocus();
                mobileInput.setError(Util.formatErrorText(getString(R.string.c_msg_error_phone)));
            } else if (ret == 202) {
                mobileInput.requestFocus();
                mobileInput.setError(Util.formatErrorText(getString(R.string.c_sign_msg_mobile_registered)));
            } else if (ret == -100) {
                Util.showToastRes(getActivity(), R.string.c_globat_email_not_reg, Toast.LENGTH_LONG);
            } else if (ret == -101) {
                Util.showToastRes(getActivity(), R.string.c_account_mobile_already_bond, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Nothing happens at start; sendVerifyCode shows the progress dialog itself before the
     * request.
     */
    @Override
    public void onRegisterStart() {

    }
}
