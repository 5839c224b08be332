/*
 * Screen for requesting a password reset by email. The email field suggests earlier accounts and
 * switches to domain suggestions once '@' is typed as the last character. Pressing send checks the
 * email format and runs a background task that calls the reset API, showing dialog 200 while it
 * runs. On success the task sets a preference flag, passes the returned token to the check-state
 * screen and finishes this screen. Failures are turned into toasts by error code.
 */
package com.pelrofen.tsapp;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.entity.EmailSuggestions;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

import app.util.AppUtils;
import ui.progress.ProgressDialog2;
import log.Log2;
import log.Logger;

import java.util.ArrayList;

public class FindPasswordActivity extends ActionBarActivity implements TextWatcher, View.OnClickListener {
    private AutoCompleteTextView emailInput;
    private String email;
    Logger logger = Log2.getLogger("FindPasswordActivity");
    /**
     * Account history copied into an array for the suggestion adapter. It stays null when there is
     * no history.
     */
    private String[] accounts = null;
    /**
     * True while the adapter shows account history rather than domain suggestions. It stops
     * afterTextChanged from rebuilding the same adapter on each keystroke.
     */
    private boolean useAccountSuggestions = true;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.find_password);
        findViewById(R.id.send_email_btn).setOnClickListener(this);
        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.find_pwd_email);
        this.emailInput = autoCompleteTextView;
        autoCompleteTextView.addTextChangedListener(this);
        // The history is copied into an array because the adapter is built from it here and again
        // whenever suggestions switch back to accounts.
        ArrayList<String> accountList = Util.getAccountHistory(this);
        if (accountList.size() > 0) {
            int size = accountList.size();
            this.accounts = new String[size];
            for (int i = 0; i < size; i++) {
                this.accounts[i] = accountList.get(i);
            }
            this.emailInput.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, this.accounts));
        }
        Intent intent = getIntent();
        if (intent != null) {
            // A caller may prefill the field. Setting the text also runs afterTextChanged, because
            // the watcher is already registered.
            String stringExtra = intent.getStringExtra("FindPasswordActivity.account");
            if (stringExtra != null) {
                this.emailInput.setText(stringExtra);
            }
        }
        LogAgent2.trace(1143);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.send_email_btn) {
            LogAgent.action("OS_FindPwd", "send_email", null);
            this.email = this.emailInput.getText().toString();
            // An invalid format only shows a toast, and no request is sent.
            if (!Util.isValidEmail(this.email)) {
                Toast.makeText(this, R.string.email_format_wrong, Toast.LENGTH_LONG).show();
            } else {
                // The email is also kept in a field because openCheckState reads it after the task
                // ends.
                new SendResetEmailTask().execute(new String[]{this.email});
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only dialog 200, the non-cancelable sending progress dialog, is built here. Any other id
        // goes to the superclass.
        if (id != 200) {
            return super.onCreateDialog(id);
        }
        ProgressDialog2 progressDialog2 = new ProgressDialog2(this);
        progressDialog2.setMessage(getString(R.string.sending_email));
        progressDialog2.setCancelable(false);
        progressDialog2.setProgressStyle(0);
        return progressDialog2;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogAgent.pageView("OS_FindPwd", null);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = this.emailInput.getText().toString();
        if (text == null) {
            return;
        }
        int length = text.length();
        if (length > 0) {
            // Without an '@', the adapter switches back to account history, but only if it
            // currently shows domain suggestions and history exists.
            if (!text.contains("@")) {
                if (this.useAccountSuggestions || this.accounts == null) {
                    return;
                }
                this.emailInput.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, this.accounts));
                this.useAccountSuggestions = true;
                return;
            }
            // Domain suggestions are built only when the last typed character is '@'. For "bob@"
            // the adapter becomes EmailSuggestions.build("bob@"), while "bob@g" leaves the current
            // adapter in place.
            String substring = text.substring(length - 1, length);
            if ("@".equals(substring)) {
                this.emailInput.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, EmailSuggestions.build(text)));
                this.useAccountSuggestions = false;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    private void openCheckState(String emailPostal) {
        // Starts the check-state screen in non-register mode with the email and the token returned
        // by the reset call.
        Intent intentWithBooleanExtra = AppUtils.intentWithBooleanExtra(this, CheckStateActivity.class, "CheckStateActivity.intent_is_register", false);
        intentWithBooleanExtra.putExtra("CheckStateActivity.intent_email", this.email);
        intentWithBooleanExtra.putExtra("CheckStateActivity.intent_email_postal", emailPostal);
        // Extras from this screen's intent are copied last, so an incoming extra with the same key
        // replaces the values just set.
        if (getIntent() != null && getIntent().getExtras() != null) {
            intentWithBooleanExtra.putExtras(getIntent().getExtras());
        }
        startActivity(intentWithBooleanExtra);
        LogAgent2.trace(1145);
    }

    class SendResetEmailTask extends AsyncTask {
        /**
         * Set by doInBackground on success and read in onPostExecute on the main thread.
         */
        String resultToken = null;

        SendResetEmailTask() {
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            String[] strArr = (String[]) objArr;
            try {
                // Returns 0 on success, otherwise the exception's error code. The preference flag
                // is written only when the reset call did not throw.
                this.resultToken = TianShuAPI.resetPasswordByEmail(strArr[0], Util.getLanguageCode());
                PreferenceManager.getDefaultSharedPreferences(FindPasswordActivity.this.getBaseContext()).edit().putBoolean("key_register_catche_is_find_pwd", true).apply();
                return 0;
            } catch (TianShuException e) {
                e.printStackTrace();
                FindPasswordActivity.this.logger.error("resetPassword", e);
                return e.getErrorCode();
            }
        }

        @Override
        protected void onPostExecute(Object obj) {
            // The result is always an Integer from doInBackground, and the dialog is dismissed
            // before any branch runs.
            Integer num = (Integer) obj;
            FindPasswordActivity.this.dismissDialog(200);
            if (num.intValue() == 0) {
                FindPasswordActivity.this.openCheckState(this.resultToken);
                FindPasswordActivity.this.finish();
            } else if (num.intValue() == 201) {
                Toast.makeText(FindPasswordActivity.this, R.string.c_globat_email_not_reg, Toast.LENGTH_LONG).show();
            } else if (num.intValue() == -101 || num.intValue() == -103 || num.intValue() == -102) {
                Toast.makeText(FindPasswordActivity.this, R.string.c_global_toast_network_error, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(FindPasswordActivity.this, R.string.sending_email_fail, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before the background call starts; onPostExecute dismisses
            // it.
            FindPasswordActivity.this.showDialog(200);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
