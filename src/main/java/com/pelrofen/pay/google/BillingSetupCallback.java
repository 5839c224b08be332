/*
 * Completes a connection attempt for GooglePay. On response code 0 it marks the pay object
 * connected and runs the waiting task through ThreadHelper. Any other code reports the error. The
 * no-argument a() clears the connected flag.
 */
package com.pelrofen.pay.google;

import androidx.annotation.NonNull;

import com.android.billingclient.api.f;
import com.android.billingclient.api.h;
import com.pelrofen.pay.base.thread.ThreadHelper;

class BillingSetupCallback implements f {

    final GooglePay pay;
    final Runnable                 task;

    BillingSetupCallback(GooglePay pay, Runnable task) {
        this.pay = pay;
        this.task = task;
    }

    @Override
    public void a(@NonNull h billingResult) {
        int responseCode = billingResult.b();
        if (responseCode == 0) {
            pay.log("Setup successful!");
            pay.connected = true;
            ThreadHelper.execute(task);
        } else {
            // Code 3 also dispatches -10001 before describeErrorCode logs its message; other
            // failures are only logged.
            if (responseCode == 3) {
                pay.dispatchResult(-10001, null);
            }
            pay.describeErrorCode(responseCode);
        }
    }

    @Override
    public void a() {
        pay.connected = false;
    }
}
