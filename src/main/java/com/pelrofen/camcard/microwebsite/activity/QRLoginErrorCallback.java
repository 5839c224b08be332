/*
 * Result callback for the action-1 request sent when QRLoginActivity opens: a failure replaces
 * that screen with QRLoginErrorActivity carrying the result code.
 */
package com.pelrofen.camcard.microwebsite.activity;

import android.content.Intent;

import com.pelrofen.camcard.microwebsite.activity.QRLoginActivity.LoginResultCallback;

class QRLoginErrorCallback implements LoginResultCallback {
    final QRLoginActivity activity;

    QRLoginErrorCallback(QRLoginActivity qrLoginActivity) {
        activity = qrLoginActivity;
    }

    @Override
    public void onFailure(int result) {
        Intent intent = new Intent(activity, QRLoginErrorActivity.class);
        intent.putExtra(QRLoginErrorActivity.intent_qr_login_error, result);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * On success the confirm screen simply stays open.
     */
    @Override
    public void onSuccess() {

    }
}
