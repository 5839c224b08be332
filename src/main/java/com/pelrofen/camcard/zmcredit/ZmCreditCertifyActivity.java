/*
 * Collects a real name and an 18-digit ID card number, then runs certification in two server round
 * trips. startCertify checks the network and the ID, shows a progress dialog and starts
 * ZmCreditAuthUrlRunnable. Its MSG_AUTH_URL opens the authorization page in WebViewActivity for a
 * result. onActivityResult passes the returned params and sign, with the saved task token, to
 * ZmCreditBindRunnable, whose bind messages either open the account page and finish this activity
 * or show an error dialog. All worker results reach CertifyHandler through the public handler
 * field, which also fills in a name delivered by MSG_VERIFY_NAME.
 */
package com.pelrofen.camcard.zmcredit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.util.AppUtils;
import ui.progress.ProgressDialog2;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.CcActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.tianshu.zmxy.beans.ZmCreditErrorCode;
import com.pelrofen.util.IdCardUtils;
import com.pelrofen.webview.WebViewActivity;

public class ZmCreditCertifyActivity extends CcActivity implements OnClickListener, TextWatcher {

    private TextView aboutButton;
    private Button nextButton;
    /**
     * The worker threads post these codes to handler; they must not equal ZmCreditBindRunnable's
     * 260, 261 and 263.
     */
    static int MSG_AUTH_URL = 257;
    static int MSG_VERIFY_NAME = 258;
    static  int MSG_ERROR = 259;
    private EditText nameEdit;
    private EditText idCardEdit;
    /**
     * The authorization page is started with this code, and its result is matched against it in
     * onActivityResult.
     */
    private static int requestCodeAuthorize = 1001;
    private static int requestCodeFinish = 1002;
    public static String fromAboutExtra = "INTENT_FROM_ABOUT";
    private boolean fromAbout;
    private TextView errorHintView;

    /**
     * Created in onCreate before any worker thread here starts; the runnables post to it through
     * this field.
     */
    public Handler handler;
    /**
     * Written on the worker thread by ZmCreditAuthUrlRunnable before MSG_AUTH_URL is sent.
     * taskToken is later handed to the bind request.
     */
    String authUrl;
    String taskToken;
    private ProgressDialog2 progressDialog;
    long timestamp = 0;
    private static int maxNameLength = 15; // 名字真实长度最多是 15 位
    private static int idCardLength = 18; // 身份证号长度为 18 位
    /**
     * Read by the MSG_VERIFY_NAME branch, which calls length() on it, so it must be non-null
     * before that message is sent.
     */
    String verifiedName;

    /**
     * 开始芝麻信用认证流程。
     * 验证有效性，之后向后台请求授权地址，启动授权页面
     */
    final void startCertify() {
        // Without a network only a toast appears; the ID is not validated.
        if (Util.isNetworkAvailable(this)) {
            String realName = nameEdit.getText().toString();
            // The ID is trimmed, but the name is sent exactly as typed.
            String idCard = AppUtils.getTrimmedText(idCardEdit);
            // Both checks must pass: a 17-character ID fails the length test before the validity
            // check runs.
            if (idCard.length() == idCardLength && IdCardUtils.isValidIdNumber(idCard)) {
                // The dialog is made once and reused, and onActivityResult shows the same instance
                // again during binding.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog2(this);
                }
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                new Thread(new ZmCreditAuthUrlRunnable(ZmCreditCertifyActivity.this, idCard, realName)).start();
            } else {
                // An invalid ID shows the error on the field itself and moves focus there; no
                // request is sent.
                idCardEdit.setError(getString(R.string.cc_zm_credit_id_card_error));
                idCardEdit.requestFocus();
            }
        } else {
            Toast.makeText(ZmCreditCertifyActivity.this, R.string.c_global_toast_network_error,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromAbout = getIntent().getBooleanExtra(fromAboutExtra, false);
        setContentView(R.layout.ac_zmxy_credit_certification);
        nameEdit = (EditText) findViewById(R.id.et_real_name);
        idCardEdit = (EditText) findViewById(R.id.et_id_card_num);
        nextButton = (Button) findViewById(R.id.btn_next_step);
        aboutButton = (TextView) findViewById(R.id.tv_zmxy_about_what);
        errorHintView = (TextView) findViewById(R.id.tv_error_hint);
        // Opened from the about page, the about link is hidden so the user is not sent back there
        // again.
        if (fromAbout) {
            aboutButton.setVisibility(View.GONE);
        } else {
            aboutButton.setVisibility(View.VISIBLE);
        }
        // The button starts disabled; afterTextChanged enables it once both fields have text.
        nextButton.setEnabled(false);
        idCardEdit.addTextChangedListener(this);
        // Pressing Done on the ID field runs the same startCertify as the next button.
        idCardEdit.setOnEditorActionListener(new CertifyEditorActionListener(this));

        nameEdit.addTextChangedListener(this);
        nextButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        nameEdit.requestFocus();
        // Assigned before UserInfoLoader starts.
        handler = new CertifyHandler(this);

        new Thread(new UserInfoLoader(this)).start();
    }

    /**
     * Created in onCreate on the main thread, so every branch runs there and may touch views and
     * start activities.
     */
    class CertifyHandler extends Handler {
        private Context context;
        public CertifyHandler(Context context) {
            this.context = context;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_AUTH_URL) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The authorization page opens for a result; onActivityResult reads "params" and
                // "sign" from what it returns.
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("targeturl", authUrl);
                intent.putExtra("tagetkfkalabel", getString(R.string.cc_zm_credit_authorization_label));
                intent.putExtra("isshowmoremenu", false);
                intent.putExtra("islabelfix", true);
                startActivityForResult(intent, requestCodeAuthorize);
            } else if (msg.what == MSG_VERIFY_NAME) {
                // The name is cut to 15 characters first: a 20-character name keeps its first 15,
                // so only the emptiness and Chinese-character checks can reject it.
                if (verifiedName.length() > maxNameLength) {
                    verifiedName = verifiedName.substring(0, maxNameLength);
                }
                if (!TextUtils.isEmpty(verifiedName) && verifiedName.length() <= maxNameLength
                        && IdCardUtils.containsChinese(verifiedName)) {
                    // The name field is filled only when the name contains Chinese; the cursor
                    // goes to its end and focus moves on to the ID field.
                    nameEdit.setText(verifiedName);
                    // verifiedName是用户名字，前面已限制最大15个字符，所以safe
                    nameEdit.setSelection(verifiedName.length());
                    idCardEdit.requestFocus();
                }
            } else if (msg.what == MSG_ERROR) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // arg1 is 0 when ZmCreditAuthUrlRunnable got no response; in that case the dialog
                // is only dismissed.
                int ret = msg.arg1;
                if (ret > 0) { // 返回0是网络错误
                    // An account the server already knows as authorized skips the web page: the
                    // account page opens and this screen closes.
                    if (ret == ZmCreditErrorCode.UER_AUTHORIZED) {
                        // 已认证通过的，直接跳转到连接
                        WebViewActivity.start(ZmCreditCertifyActivity.this,
                                AppUrls.getUrl(null, true, false));
                        ZmCreditCertifyActivity.this.finish();
                    } else if (ret == ZmCreditErrorCode.PARAMS_ERROR) {
                        // A parameter error shows the inline hint, which onTextChanged hides again
                        // on the next edit.
                        errorHintView.setVisibility(View.VISIBLE);
                    } else if (ret == ZmCreditErrorCode.SERVER_ERROR) {
                        showErrorDialog(ZmCreditCertifyActivity.this, R.string.cc_zm_credit_server_error, false);
                    } else {
                        showErrorDialog(ZmCreditCertifyActivity.this, R.string.cc_zm_credit_server_error, false);
                    }
                }
            } else if (msg.what == ZmCreditBindRunnable.MSG_BIND_DONE) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                WebViewActivity.startWithMoreMenu(ZmCreditCertifyActivity.this,
                        AppUrls.getUrl(null, true, false), false);
                ZmCreditCertifyActivity.this.finish();
            } else if (msg.what == ZmCreditBindRunnable.MSG_BIND_FAILED) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (msg.arg1 == ZmCreditErrorCode.AUTHORIZED_ERROR) {
                    showErrorDialog(context, R.string.cc_zm_credit_server_error, false);
                } else {
                    showErrorDialog(context, R.string.cc_zm_credit_server_error, false);
                }
            } else if (msg.what == ZmCreditBindRunnable.MSG_BIND_FAILED_RET) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                int ret = msg.arg1;
                // The server reports the account as not authorized, so the cached status,
                // score-valid flag and score are reset. The dialog then closes this screen when
                // confirmed, because setZero is true.
                if (ret == ZmCreditErrorCode.UER_UNAUTHORIZED) {
                    String account = ((BcrApplication) getApplication()).getAccountKey();
                    PreferenceManager.getDefaultSharedPreferences(ZmCreditCertifyActivity.this).edit()
                            .putBoolean("KEY_ZMXY_AUTH_STATUS" + account, false)
                            .putBoolean("KEY_ZMXY_SCORE_VALID" + account, false)
                            .putString("KEY_ZMXY_SCORE" + account, "0").commit();
                    showErrorDialog(context, R.string.cc_zm_credit_error_authed, true);
                } else if (ret == ZmCreditErrorCode.ZMCREDIT_SCORE_REJECT_TEMPORARY) {
                    showErrorDialog(context, R.string.cc_zm_credit_server_error, false);
                } else if (ret == ZmCreditErrorCode.SERVER_ERROR) {
                    showErrorDialog(context, R.string.cc_zm_credit_server_error, false);
                } else if (ret == ZmCreditErrorCode.PARAMS_ERROR) {
                    // Codes not matched here dismiss the progress dialog and show nothing.
                    showErrorDialog(context, R.string.cc_zm_credit_server_error, false);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result goes on; a cancelled authorization page leaves the form as it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestCodeAuthorize) {
                String params = data.getStringExtra("params");
                String sign = data.getStringExtra("sign");
                // This is the token saved from the authorization URL response, which the bind
                // request must carry.
                final String taskToken = this.taskToken;
                // The dialog exists whenever startCertify got this far, so it is shown again for
                // the bind request.
                if (progressDialog != null) {
                    progressDialog.show();
                }
                // The account key is passed as the bind runnable's userId, so its cache keys match
                // those read by the other screens.
                final String account = ((BcrApplication) getApplication()).getAccountKey();
                new Thread(new ZmCreditBindRunnable(this, params, sign, taskToken, account)).start();
            } else if (requestCode == requestCodeFinish) {
                finish();
            }
        }
    }

    /**
     * When setZero is true, tapping OK also finishes this activity; otherwise the dialog only
     * closes.
     */
    private void showErrorDialog(Context context, int messageRes, final boolean setZero) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.dlg_title));
        builder.setMessage(messageRes);
        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (setZero) {
                    finish();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View arg0) {
        int viewId = arg0.getId();
        if (viewId == R.id.btn_next_step) {
            startCertify();
        } else if (viewId == R.id.tv_zmxy_about_what) {
            Intent intent = new Intent(this, AboutZmCreditActivity.class);
            intent.putExtra(AboutZmCreditActivity.certifyExtraKey, true);
            startActivity(intent);
        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        String idCardNum = AppUtils.getTrimmedText(idCardEdit);
        String realName = nameEdit.getText().toString().trim();
        // Both fields are trimmed first, so a name made only of spaces keeps the button disabled.
        if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idCardNum)) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        // ignore
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        // Any edit in either field hides the parameter-error hint shown for PARAMS_ERROR.
        if (errorHintView.getVisibility() == View.VISIBLE) {
            errorHintView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
