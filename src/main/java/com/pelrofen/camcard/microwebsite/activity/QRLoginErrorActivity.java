/*
 * Error screen shown after a failed QR login, chosen by the result code in its intent. Code 102
 * keeps the layout's own text and image and only sets a specific title. Any other code swaps in a
 * generic message, a no-service image and a generic title. The rescan button checks network and
 * sign-in, then asks for camera permission; once that is granted it launches QR capture, and a
 * cancelled result from there closes this screen.
 */
package com.pelrofen.camcard.microwebsite.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import app.capture.CaptureLauncher;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.tsapp.LoginAccountActivity;
import com.pelrofen.tsapp.RegisterAccountActivity;
import com.pelrofen.util.PermissionRequester;
import app.util.AppUtils;

public class QRLoginErrorActivity extends com.pelrofen.actionbar.ActionBarActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    int errorCode = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request that returns RESULT_CANCELED, including the capture started below, finishes
        // this screen; other results leave it open.
        if (resultCode == RESULT_CANCELED) {
            QRLoginErrorActivity.this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.qr_re_scanner) {
            if (!Util.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_LONG).show();
            } else {
                // Same sign-in routing as QRLoginActivity: log in again when an account exists,
                // register otherwise.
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
                    // Request code 123 must match the case in onRequestPermissionsResult that
                    // starts the capture.
                    PermissionRequester.requestPermission(this, Manifest.permission.CAMERA,
                            123, false, getString(R.string.cc659_open_camera_permission_warning));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_login_microweb_error);
        Intent intent = getIntent();
        // A missing extra gives 0, which falls into the generic branch below.
        errorCode = intent.getIntExtra(intent_qr_login_error, 0);
        TextView tv = (TextView) findViewById(R.id.error_textview);
        ImageView iv = (ImageView) findViewById(R.id.error_imageview);
        if (errorCode == 102) {
            setTitle(R.string.c_text_qr_login_error_102);
        } else {
            tv.setText(R.string.c_tips_qrlogin_other_error);
            iv.setImageResource(R.drawable.ic_no_service);
            setTitle(R.string.c_text_qr_login_error_other);
        }
        findViewById(R.id.qr_re_scanner).setOnClickListener(this);
    }


    public static final String intent_qr_login_error = "QRLoginErrorActivity.intent_qr_login_error";

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123: {
                // Empty results mean the request was interrupted, so nothing is started.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        // The grant is re-read with checkSelfPermission rather than taken from
                        // grantResults; only the camera entry can start the capture, and the first
                        // match returns.
                        if (TextUtils.equals(permission, Manifest.permission.CAMERA) && androidx.core.app.ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent();
                            intent.putExtra("add_qr_code", true);
                            CaptureLauncher.startCapture(this, 2, intent);
                            return;
                        }
                    }
                }
                // A denied camera permission ends here and leaves the screen as it is.
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
