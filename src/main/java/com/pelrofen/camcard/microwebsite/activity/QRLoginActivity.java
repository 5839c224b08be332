/*
 * Runs a QR-code login confirmation. QRLoginTask runnables, each on a new thread, send the QR
 * login id from the intent with an action code to CamCardSchemeUtil.qrLogin. Action 1 goes out on
 * open unless the intent marks the launch as coming from login. Confirm sends action 3 with the
 * user's token, and cancel, back or home send action 2. A task with a callback posts it to the
 * shared handler, which also shows and hides progressDialog for messages 1 and 2.
 */
package com.pelrofen.camcard.microwebsite.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.discoverymodule.utils.CamCardSchemeUtil;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tsapp.LoginAccountActivity;
import com.pelrofen.tsapp.RegisterAccountActivity;
import ui.progress.ProgressDialog2;
import app.util.AppUtils;

public class QRLoginActivity extends com.pelrofen.actionbar.ActionBarActivity implements View.OnClickListener {

    /**
     * Created lazily and shown or dismissed only by QRLoginHandler on messages 1 and 2.
     */
    ProgressDialog2 progressDialog = null;

    private String qrLoginId = null;

    /**
     * Filled on the first confirm tap, so later taps reuse it instead of asking TianShuAPI again.
     */
    private String token = null;

    Handler handler = new QRLoginHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_login_microweb);
        findViewById(R.id.qr_login_ok_btn).setOnClickListener(this);
        findViewById(R.id.qr_login_ok_cancel).setOnClickListener(this);
        Intent intent = getIntent();
        qrLoginId = intent.getStringExtra(QRLoginActivity.intent_qrlogin_id);
        setTitle(R.string.c_text_qrlogin_btn_ok);
        // When intent_qr_from_login is set, the opening action-1 call is skipped; otherwise a
        // failure of that call replaces this screen with the error screen.
        if (!intent.getBooleanExtra(QRLoginActivity.intent_qr_from_login, false)) {
            new Thread(new QRLoginTask(this, 1, null, qrLoginId, new QRLoginErrorCallback(this))).start();
        }
    }

    @Override
    public void onBackPressed() {
        // Back and home both send action 2 with no callback, so its result is never reported.
        new Thread(new QRLoginTask(getApplicationContext(), 2, null, qrLoginId, null)).start();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            new Thread(new QRLoginTask(getApplicationContext(), 2, null, qrLoginId, null)).start();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.qr_login_ok_btn) {
            if (!Util.isNetworkAvailable(this)) {
                Toast.makeText(this,
                        R.string.c_global_toast_network_error, Toast.LENGTH_LONG)
                        .show();
            } else {
                // A signed-out user is sent to log in again when Util.hasAccount reports an
                // account, or to register otherwise; no QR request is sent.
                if (Util.isNotLoggedIn(this)) {
                    Intent intent = null;
                    if (Util.hasAccount(this)) {
                        intent = AppUtils.intentWithIntExtra(this,
                                LoginAccountActivity.class,
                                "com.pelrofen.camcard.RELOGIN", 106);
                    } else {
                        intent = new Intent(this, RegisterAccountActivity.class);
                    }
                    startActivity(intent);
                } else {
                    if (token == null) {
                        token = TianShuAPI.getUserInfo().getToken();
                    }
                    // Message 1 shows the progress dialog before the worker starts;
                    // QRLoginDialogCallback sends message 2 to hide it on either outcome.
                    handler.sendEmptyMessage(1);
                    new Thread(new QRLoginTask(this, 3, token, qrLoginId, new QRLoginDialogCallback(this))).start();
                }
            }

        } else if (id == R.id.qr_login_ok_cancel) {
            new Thread(new QRLoginTask(this, 2, null, qrLoginId, new QRLoginFinishCallback(this))).start();
        }
    }

    private static final String intent_qrlogin_id = "QRLoginActivity.intent_qrlogin_id";
    public static final String intent_qr_from_login = "QRLoginActivity.intent_qr_from_login";

    /**
     * Inner class: run uses the enclosing activity's handler to deliver results, so each task
     * keeps the activity reachable until qrLogin returns.
     */
    public class QRLoginTask implements Runnable {
        int action;
        String token;
        String qrId;
        LoginResultCallback callback;

        public QRLoginTask(Context context, int action, String token, String qrId, LoginResultCallback callback) {
            this.action = action;
            this.token = token;
            this.qrId = qrId;
            this.callback = callback;
        }

        @Override
        public void run() {
            int result = CamCardSchemeUtil.qrLogin(qrId, action, token);
            if (callback != null) {
                // Only a result of exactly 1 counts as success; any other value, e.g. 102, reaches
                // onFailure unchanged.
                if (result == 1) {
                    handler.post(new QRLoginSuccessRunnable(this));
                } else {
                    handler.post(new QRLoginFailureRunnable(this, result));
                }
            }
        }

    }

    /**
     * Called on the main thread with the result code from CamCardSchemeUtil.qrLogin.
     */
    public interface LoginResultCallback {
        public void onFailure(int result);

        public void onSuccess();
    }
}
