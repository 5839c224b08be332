/*
 * Shows one bound email or phone for the account, lets the user unbind or change it, and reports
 * the outcome to the caller. The caller passes the bind type (0 for email, anything else for
 * mobile), the bound value, whether it is the main binding, and the bind list. A main binding
 * offers only change, and a secondary one only unbind. Unbinding asks for a password and runs
 * UnbindAccountTask, while changing chains other activities through onActivityResult. Each outcome
 * is recorded in bindResultFlags, which finishWithResult returns as "intent_operation" together
 * with the bound value and type.
 */
package com.pelrofen.camcard.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.OpenInterfaceActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.entity.AccountBindEntity;
import com.pelrofen.camcard.mycard.BindNewAccountActivity;
import com.pelrofen.camcard.mycard.CheckBindEmailAccountActivity;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tsapp.VerifyCodeLoginActivity;

import androidx.appcompat.app.AlertDialog;
import app.util.AppUtils;
import ui.progress.ProgressDialog2;

import java.util.ArrayList;

public class AccountBindInfoAcitivty extends ActionBarActivity implements View.OnClickListener {
    /**
     * 0 means email; any other value is treated as mobile, both in the unbind request and in the
     * labels.
     */
    int bindType = 0;
    private Button changeButton;
    ArrayList<AccountBindEntity> bindList = null;
    /**
     * The bound email or phone number: shown on screen, sent to the server on unbind, and handed
     * back in the result.
     */
    String bindData = null;
    // One '0'/'1' flag per position, returned to the caller as "intent_operation"
    private String bindResultFlags = "0000";
    private TextView bindAccountText;
    private TextView bindMsgText;
    private boolean isBindNew = false;
    private boolean isMain = false;
    private Button unbindButton;
    /**
     * Runs the unbind request off the UI thread behind a non-cancelable progress dialog, then
     * updates the flags or reports the error on the UI thread.
     */
    class UnbindAccountTask extends AsyncTask<Void, Void, Integer> {
        private Context context;
        private ProgressDialog2 progressDialog;
        /**
         * Holds the password typed in the unbind dialog, which is sent as the last argument of the
         * unbind call.
         */
        private String verifyCode = null;
        public UnbindAccountTask(Context context, String verifyCode) {
            this.context = context;
            this.verifyCode = verifyCode;
        }
        protected void onPreExecute() {
            this.progressDialog = new ProgressDialog2(this.context);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
        /**
         * Returns 0 on success; otherwise returns the error code carried by the TianShuException,
         * which onPostExecute maps to a message.
         */
        protected Integer doInBackground(Void... params) {
            try {
                TianShuAPI.unbindAccount(((BcrApplication) AccountBindInfoAcitivty.this.getApplication()).getCurrentAccount().getTokenPwd(), AccountBindInfoAcitivty.this.bindData, AccountBindInfoAcitivty.this.bindType == 0 ? "email" : "mobile", this.verifyCode);
                return Integer.valueOf(0);
            } catch (TianShuException e) {
                e.printStackTrace();
                return Integer.valueOf(e.getErrorCode());
            }
        }
        protected void onPostExecute(Integer result) {
            // The spinner is dismissed before the result is handled, so it is gone before any
            // dialog or toast appears.
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // Success sets position 1, and also position 3 for a main binding; for example, "0000"
            // becomes "0100", or "0110" if the screen was opened with intent_is_bind_new, and the
            // screen then finishes with that result.
            if (result.intValue() == 0) {
                StringBuilder sb = new StringBuilder(AccountBindInfoAcitivty.this.bindResultFlags);
                sb.setCharAt(1, '1');
                if (AccountBindInfoAcitivty.this.isMain) {
                    sb.setCharAt(3, '1');
                }
                AccountBindInfoAcitivty.this.bindResultFlags = sb.toString();
                AccountBindInfoAcitivty.this.finishWithResult();
            } else if (result.intValue() == 109) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                AppUtils.showDialogThreeButtons(builder, R.string.c_text_unbind_failed_title, R.string.c_text_unbind_failed_message, R.string.mycard_first_time_iknow, null);
            } else if (result.intValue() == 206) {
                Toast.makeText(AccountBindInfoAcitivty.this, R.string.c_text_unbind_pwd_failed, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AccountBindInfoAcitivty.this, R.string.c_text_unbind_failed_title, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Flag positions set in this class: 0 after a change completes, 1 after an unbind, 2 when
     * opened with intent_is_bind_new, and 3 after an unbind of a main binding. A result is set
     * only when at least one flag is '1'; with "0000" no result intent is set here.
     */
    private void finishWithResult() {
        if (!"0000".equals(this.bindResultFlags)) {
            Intent intent = new Intent();
            intent.putExtra("intent_operation", this.bindResultFlags);
            intent.putExtra("intent_DATA", this.bindData);
            intent.putExtra("intent_type", this.bindType);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK returns are handled, so cancelled child screens leave the flags
        // untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    if (data != null) {
                        // Request 100 comes from the email change path: the returned intent, with
                        // its extras, is redirected to CheckBindEmailAccountActivity and started
                        // again as request 102.
                        data.setClass(this, CheckBindEmailAccountActivity.class);
                        data.putExtra("intent_is_change_bind", true);
                        startActivityForResult(data, 102);
                        return;
                    }
                    return;
                case 101:
                case 102:
                    // Requests 101 (phone verification) and 102 (email check) both mean the change
                    // went through: position 0 is set, and the child's own data intent, with the
                    // flags added, becomes this screen's result.
                    StringBuilder sb = new StringBuilder(this.bindResultFlags);
                    sb.setCharAt(0, '1');
                    this.bindResultFlags = sb.toString();
                    data.putExtra("intent_operation", this.bindResultFlags);
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                default:
                    return;
            }
        }
    }

    public void onBackPressed() {
        // finishWithResult sets the result before super runs, so the caller sees the flags after a
        // back press.
        finishWithResult();
        super.onBackPressed();
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.accountbindinfo_unbind) {
            // Both actions need the network; without it a toast is shown and no dialog opens.
            if (!Util.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_LONG).show();
                return;
            }
            View view = getLayoutInflater().inflate(R.layout.dialog_unbind_account, null);
            final EditText pwdEdit = (EditText) view.findViewById(R.id.unbind_account_pwd);
            // A masked password input, so the entry stays hidden.
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            OpenInterfaceActivity.showKeyboard(this, pwdEdit);
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.c_text_unbind_input_pwd);
            alert.setView(view, getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0, getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0);
            AppUtils.showDialogTwoButtons(alert, R.string.c_text_unbind_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String password = pwdEdit.getText().toString();
                    // An empty password only shows the prompt text again as a toast, and no
                    // request is sent.
                    if (password == null || password.length() <= 0) {
                        Toast.makeText(AccountBindInfoAcitivty.this, AccountBindInfoAcitivty.this.getString(R.string.c_text_unbind_input_pwd), Toast.LENGTH_SHORT).show();
                    } else {
                        // The thread pool executor lets this task run alongside others instead of
                        // queuing behind other AsyncTasks on the default serial executor.
                        new UnbindAccountTask(AccountBindInfoAcitivty.this, password).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                }
            }, R.string.button_cancel, null);
        } else if (id == R.id.accountbindinfo_change) {
            if (!Util.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_LONG).show();
                return;
            }
            AlertDialog.Builder checkAlert = AppUtils.createAlertBuilder(this, R.string.c_text_tips);
            // The confirmation text depends on bindType, and only the confirm button goes on to
            // changeBindAccount.
            checkAlert.setMessage(this.bindType == 0 ? R.string.cc_vip_2_5_change_email_message : R.string.cc_vip_2_5_change_phone_message);
            AppUtils.showDialogTwoButtons(checkAlert, R.string.cc_vip_2_5_change_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AccountBindInfoAcitivty.this.changeBindAccount();
                }
            }, R.string.cc_vip_2_5_change_cancel, null);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountbindinfo);
        Intent intent = getIntent();
        if (intent != null) {
            this.bindType = intent.getIntExtra("intent_type", 0);
            this.isMain = intent.getBooleanExtra("intent_is_main", false);
            this.bindData = intent.getStringExtra("intent_DATA");
            this.isBindNew = intent.getBooleanExtra("intent_is_bind_new", false);
            // A screen opened for a newly bound account starts with position 2 set, so
            // finishWithResult returns a result even if nothing else happens.
            if (this.isBindNew) {
                StringBuilder sb = new StringBuilder(this.bindResultFlags);
                sb.setCharAt(2, '1');
                this.bindResultFlags = sb.toString();
            }
            this.bindList = (ArrayList) intent.getSerializableExtra("intent_bindList");
        }
        this.bindMsgText = (TextView) findViewById(R.id.bind_msg);
        this.bindAccountText = (TextView) findViewById(R.id.bind_account);
        this.unbindButton = (Button) findViewById(R.id.accountbindinfo_unbind);
        this.changeButton = (Button) findViewById(R.id.accountbindinfo_change);
        this.bindAccountText.setText(this.bindData);
        // A main binding can only be changed, so the unbind button is hidden and setup ends here.
        if (this.isMain) {
            this.changeButton.setVisibility(View.VISIBLE);
            this.unbindButton.setVisibility(View.GONE);
            this.changeButton.setOnClickListener(this);
            if (this.bindType == 0) {
                setTitle(getString(R.string.cc_base_1_6_already_bind_email));
                this.changeButton.setText(getString(R.string.cc_base_1_6_change_email));
                this.bindMsgText.setText(getString(R.string.cc_base_1_6_already_bind_email));
            } else {
                setTitle(getString(R.string.cc_base_1_6_has_bind_mobile));
                this.changeButton.setText(getString(R.string.cc_base_1_6_change_phone));
                this.bindMsgText.setText(getString(R.string.cc_base_1_6_already_bind_phone));
            }
            return;
        }
        this.unbindButton.setVisibility(View.VISIBLE);
        this.changeButton.setVisibility(View.GONE);
        // For secondary bindings, the bound value is compared with the logged-in account's email
        // to choose the unbind listener.
        String currentEmail = ((BcrApplication) getApplication()).getCurrentAccount().getEmail();
        if (this.bindData.equals(currentEmail)) {
            // The account currently logged in cannot be unbound here
            this.unbindButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppUtils.showDialogThreeButtons(new AlertDialog.Builder(AccountBindInfoAcitivty.this), R.string.c_unbind_title, R.string.c_unbind_message, R.string.mycard_first_time_iknow, null);
                }
            });
        } else {
            this.unbindButton.setOnClickListener(this);
        }
        // Titles and labels for secondary bindings also switch on bindType, with 0 meaning email.
        if (this.bindType == 0) {
            setTitle(getString(R.string.cc_633_secondary_email));
            this.unbindButton.setText(getString(R.string.cc_base_1_6_delete_email));
            this.bindMsgText.setText(getString(R.string.cc_633_secondary_email));
        } else {
            setTitle(getString(R.string.cc_633_secondary_phone));
            this.unbindButton.setText(getString(R.string.cc_base_1_6_delete_phone));
            this.bindMsgText.setText(getString(R.string.cc_base_1_6_backup_phone));
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes with a result; every item, home or not, is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finishWithResult();
        }
        return true;
    }

    protected void onResume() {
        super.onResume();
    }

    // Email accounts are changed through the new-account screen, phones through code verification
    private void changeBindAccount() {
        if (this.bindType == 0) {
            Intent intent = AppUtils.intentWithIntExtra(this, BindNewAccountActivity.class, "intent_type", 0);
            intent.putExtra("intent_bindList", this.bindList);
            intent.putExtra("intent_old_data", this.bindData);
            intent.putExtra("intent_is_change_bind", true);
            // Request 100 comes back to onActivityResult, which forwards it to the email check
            // step.
            startActivityForResult(intent, 100);
        } else {
            Intent intent = AppUtils.intentWithIntExtra(this, VerifyCodeLoginActivity.class, "EXTRA_REQ_WHAT", 5);
            intent.putExtra("intent_old_data", this.bindData);
            // Request 101 comes back once phone verification succeeds and ends this screen
            // directly.
            startActivityForResult(intent, 101);
        }
    }
}
