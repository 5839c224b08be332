/*
 * Serves as the payment manager's license verifier: verify checks a license against the device ID
 * with the scanner engine for two fixed product keys, and on a match stores the edition in a
 * static field and persists the license through the application; the start, end and result hooks
 * do nothing.
 */
package com.pelrofen.BizCardReader;

import android.content.Context;
import android.text.TextUtils;

import com.pelrofen.BCRLite.CCApplication;
import com.pelrofen.scanner.ScannerEngine;

import pelrofen.com.payment.PaymentManager;

public class LicenseCheckCallback implements PaymentManager.VerifyCallback
{
    final CCApplication app;

    public LicenseCheckCallback(CCApplication _app)
    {
        app = _app;
    }

    @Override
    public String onVerifyStart()
    {
        return null;
    }

    @Override
    public void onLicenseResult(Context context, boolean result)
    {
    }

    @Override
    public String onVerifyEnd()
    {
        return null;
    }

    @Override
    public boolean verify(String deviceID, String product, String license, Context context)
    {
        app.log.debug("deviceID=" + deviceID);
        boolean result = false;
        int type = 0;

        if (TextUtils.isEmpty(deviceID) || TextUtils.isEmpty(license))
            return result;

        if (ScannerEngine.verifySN(deviceID, "CamCard_AD_EA_2", license)) {
            result = true;
            type = 1;
        }

        // This check runs even when the first one passed, so a license valid for both keys ends
        // with type 2.
        if (ScannerEngine.verifySN(deviceID, "CamCard_AD_WE_2", license)) {
            result = true;
            type = 2;
        }

        if (result) {
            CCApplication.edition = type;
            app.saveLicense(deviceID, license, type);
        }

        return result;
    }
}
