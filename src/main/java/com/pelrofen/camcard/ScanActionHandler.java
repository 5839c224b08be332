/*
 * Handles a scanned QR text whose URL matched: signed-out users go to login when an account
 * exists, or to registration, while signed-in users open the scanner screen with the QR text.
 */
package com.pelrofen.camcard;

import android.content.Intent;

import com.pelrofen.camcard.scanner.ScannerUtils;
import com.pelrofen.tsapp.LoginAccountActivity;
import com.pelrofen.tsapp.RegisterAccountActivity;

class ScanActionHandler implements ScannerUtils.ScannerUrlCallback
{
    final BcrCaptureActivity activity;
    final String qrText;

    ScanActionHandler(BcrCaptureActivity activity, String qrText)
    {
        this.activity = activity;
        this.qrText = qrText;
    }

    @Override
    public void onScannerUrlMatched()
    {
        Intent intent;
        // The QR text is passed on only when signed in; the login and registration paths drop it.
        if (Util.isNotLoggedIn(this.activity.getApplicationContext())) {

            if (Util.hasAccount(this.activity)) {
                intent = new Intent(this.activity, LoginAccountActivity.class);
                intent.putExtra("LoginAccountFragment.Login_from", 2);
            } else {
                intent = new Intent(this.activity, RegisterAccountActivity.class);
            }
            this.activity.startActivity(intent);
        } else {
            intent = new Intent(this.activity, CamCardScannerActivity.class);
            intent.putExtra("scanner_qrtext", qrText);
            this.activity.startActivity(intent);
        }
    }
}
