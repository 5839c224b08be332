/*
 * Reads phone, token and flow flags from the launching intent, checks the entered password, then
 * runs a register task or, for a fake mobile, a send-code task that opens VerifyCodeLoginActivity.
 * finishRegistration clears cached registration preferences, logs in, then either finishes or
 * starts quick card creation. ClaimCardTask sends a task id and, on data, opens ChooseCardActivity
 * with request code 110, whose result ends this screen with RESULT_OK. Back and home both ask for
 * confirmation first.
 */
package com.pelrofen.tsapp.sync;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.LoginAccountFragment;
import com.pelrofen.tsapp.VerifyCodeLoginActivity;
import com.pelrofen.camcard.cardupdate.view.ChooseCardActivity;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tmpmsg.TempPolicy;
import com.pelrofen.tsapp.service.AbsMessagePolicy;

import app.util.AppUtils;
import ui.progress.ProgressDialog2;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 注册或者找回密码时，设置密码的页面
 */
public class PwdSettingActivity extends ActionBarActivity {
    private CheckBox showPasswordCheck;
    Button finishButton;
    String phone;
    String cachedPhone;
    /**
     * Picks the branch in setPassword. False registers with phone and password; true sends only
     * the password and then opens code verification.
     */
    private boolean isFakeMobile;
    EditText passwordInput;
    /**
     * Handed to RegisterTask, SendCodeTask and the VerifyCodeLoginActivity intent.
     */
    private String token;
    /**
     * When true, a successful login in finishRegistration just finishes this screen instead of
     * starting card creation.
     */
    boolean fromPreOperationDialog = false;
    boolean fromFirstLaunchGuide = false;
    /**
     * Passed on to ChooseCardActivity, VerifyCodeLoginActivity and startFastCreateMyCard; in
     * setPassword it also selects the register callback.
     */
    private boolean needShareMyCard = false;
    /**
     * Shown by ClaimCardTask before the request and dismissed after it. onDestroy also dismisses
     * it, so it does not outlive the activity.
     */
    private ProgressDialog2 progressDialog;

    /**
     * Sends message 2602 with a task id. If the reply carries a data array, it opens
     * ChooseCardActivity with those entries; otherwise it falls back to quick card creation.
     * doInBackground returns 0 for success and 1 for an empty id or a reply without data.
     */
    public class ClaimCardTask extends AsyncTask {
        private String taskId;
        private List<TempPolicy.CardPhotoUrlEntity> sourceItems = null;
        private Context context;

        public ClaimCardTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog2(this.context);
            // Not cancelable, so the user cannot close it while the request runs; only
            // onPostExecute or onDestroy dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Object... params) {
            // Expects execute to be given String arguments, so params is a String array whose
            // first element is the task id.
            taskId = (String) ((String[]) params)[0];
            if (!TextUtils.isEmpty(taskId)) {
                TempPolicy.CardPhotoUrlMsg msg = null;
                String temp_task_id = taskId;

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("task_id", temp_task_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                msg = new TempPolicy.CardPhotoUrlMsg(AbsMessagePolicy.sendJsonMsg2("DPSMessage", jsonObject, 2602));
                TempPolicy.CardPhotoUrlEntity[] cpues;
                cpues = msg.data;

                // A null data array is the only failure after sending; an empty array still counts
                // as success and returns 0.
                if (cpues != null) {
                    Util.d("XXXXXX", "XXXXXX 2602 result not null...");

                    // Kept in a field so onPostExecute can put it in the intent; the fixed-size
                    // list from Arrays.asList is Serializable.
                    sourceItems = Arrays.asList(cpues);

                    return 0;
                } else {
                    Util.d("XXXXXX", "XXXXXX 2602 result is null!!!...");
                    return 1;
                }
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Object result) {
            AppUtils.logObject("XXXXXX ClaimCardTask  result is: ", result, "XXXXXX");
            SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(PwdSettingActivity.this);
            // The stored task id is removed before the result is checked, so it is cleared on both
            // outcomes.
            spf.edit().remove("TASK_ID_KEY").commit();

            if(progressDialog!=null){
                progressDialog.dismiss();
            }


            // Request code 110 ties this launch to onActivityResult, which then finishes this
            // screen.
            if ((Integer) result == 0) {
                Intent intent = new Intent();
                intent.setClass(PwdSettingActivity.this, ChooseCardActivity.class);
                intent.putExtra("EXTRA_SOURCE_ITEMS", (Serializable) sourceItems);
                intent.putExtra("EXTRA_TASK_ID", taskId);

                intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", needShareMyCard );

                startActivityForResult(intent, 110);

            } else if ((Integer) result == 1) {  // 领取失败

                try {
                    // Passes false instead of fromFirstLaunchGuide; any exception is only printed
                    // and this screen stays open.
                    LoginAccountFragment.startFastCreateMyCard(PwdSettingActivity.this, needShareMyCard, false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_register_set_pwd);

        Intent i = getIntent();
        // Without an intent, phone and token stay null and every flag keeps its false default.
        if (i != null) {
            phone = i.getStringExtra("phone");
            token = i.getStringExtra("token");
            isFakeMobile = i.getBooleanExtra("is_fake_mobile", false);
            fromPreOperationDialog = i.getBooleanExtra("intent_from_pre_operation_dialog", false);
            fromFirstLaunchGuide = i.getBooleanExtra("from_first_launch_guide", false);

            needShareMyCard = i.getBooleanExtra("EXTRA_NEED_SHARE_MY_CARD", false);
        }

        passwordInput = (EditText) findViewById(R.id.register_mobile_psw);
        passwordInput.requestFocus();
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 密码有错误，输入的时候去掉error
                final TextInputLayout pwdInputLayout = (TextInputLayout) findViewById(R.id.pwd_input_layout);
                if (pwdInputLayout != null) {
                    pwdInputLayout.setError("");
                }
            }
        });
        showPasswordCheck = (CheckBox) findViewById(R.id.cb_phone_show_pwd);
        finishButton = (Button) findViewById(R.id.btn_finish_set_pwd);
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is trimmed before validation, so leading or trailing spaces never
                // become part of the password.
                setPassword(phone, passwordInput.getText().toString().trim());
            }
        });
    }

    /**
     * Checks run in order: network first, then password format, and each one returns early on
     * failure. A fake mobile sets the password and opens the mobile binding; otherwise the flow
     * registers and then logs in. The failure callbacks do nothing here.
     */
    final void setPassword(String phone, String pwd) {
        if (!Util.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Util.isValidPassword(pwd)) {

            passwordInput.requestFocus();
            // After this error is shown, the text watcher clears the layout error on the next
            // edit.
            AppUtils.setErrorText((Activity) this, R.string.cc_659_pwd_format_wrong, passwordInput);

            return;
        }
        if (!isFakeMobile) {
            AccountTasks.RegisterTask mTask = new AccountTasks.RegisterTask(((BcrApplication) getApplication()), this, token);
            // needShareMyCard selects RegisterSuccessCallback, otherwise RegisterFailCallback;
            // both receive this activity, the phone and the password.
            mTask.setCallback(needShareMyCard ? new RegisterSuccessCallback(this, phone, pwd)
                    : new RegisterFailCallback(this, phone, pwd));
            mTask.execute(new String[]{phone, pwd});
        } else {
            AccountTasks.SendCodeTask sendCodeTask = new AccountTasks.SendCodeTask(PwdSettingActivity.this,
                    token);
            sendCodeTask.setCallback(new AccountTasks.ResultCallback() {
                @Override
                public void onResult(Integer status, Object result) {
                    // The password is set; the fake mobile is then replaced by binding a real one.
                    if (status == 0) {
                        Intent intent = new Intent(PwdSettingActivity.this, VerifyCodeLoginActivity.class);
                        intent.putExtra("EXTRA_REQ_WHAT", 3);
                        intent.putExtra("token", token);
                        intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", needShareMyCard);

                        startActivity(intent);
                    }
                }
            });
            // Only the password is passed here; the token already went to the constructor.
            sendCodeTask.execute(new String[]{pwd});
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result from ChooseCardActivity, whatever its resultCode, ends this screen with
        // RESULT_OK.
        if (requestCode == 110) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The positive button only closes the dialog so editing goes on; the negative one also
     * finishes the activity.
     */
    private void showQuitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dlg_title));
        builder.setMessage(getString(R.string.cc_659_quit_pwd_set_warn));
        builder.setPositiveButton(getString(R.string.cc_659_continue_setting_pwd), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cc_659_quit_setting_pwd), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.show();
    }

    /**
     * Removes the four cached registration entries and sets the special-market toast flag in one
     * synchronous commit, then logs in with the same credentials. The needShareMyCard parameter,
     * not the field, reaches startFastCreateMyCard.
     */
    final void finishRegistration(final String phone, final String pwd, final boolean needShareMyCard) {
        LogAgent2.trackEvent(100708);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit()
                .remove("key_register_catche_account")
                .remove("key_register_catche_is_find_pwd")
                .remove("key_register_catche_password")
                .remove("key_register_catche_email_postal")
                .putBoolean("KEY_SHOW_TOAST_SPECIAL_MARKET", true).commit();
        LogAgent2.trackEvent(5211);
        LoginAccountFragment.startLoginTask(this, phone, pwd, new LoginAccountFragment.LoginResultListener() {
            @Override
            public void onLoginSucceeded() {
                // Opened from the pre-operation dialog, a successful login only finishes;
                // otherwise it continues to quick card creation.
                if (fromPreOperationDialog) {
                    finish();
                } else {
                    try {
                        LoginAccountFragment.startFastCreateMyCard(PwdSettingActivity.this,
                                needShareMyCard, fromFirstLaunchGuide);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoginFailed() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it records the event and asks for confirmation.
        LogAgent2.trackEvent(100707);
        showQuitDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            LogAgent2.trackEvent(100707);
            showQuitDialog();
        }
        // Returns true for every item, so items other than home are consumed with no action.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving the destroyed activity window.
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
