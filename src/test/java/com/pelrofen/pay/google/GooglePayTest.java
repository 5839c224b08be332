/*
 * Sends the owned-purchases query on a Robolectric device whose billing service cannot be bound,
 * after running the pay module's start-up initializer. The test then waits for the listener's
 * answer. An answer must arrive, it must not be code 60157, and it must carry no purchase data.
 */
package com.pelrofen.pay.google;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.startup.AppInitializer;

import com.pelrofen.pay.base.PayListener;
import com.pelrofen.pay.base.PayLoadProvider;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Asking the store for owned purchases on a device without the store finds nothing owned. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {

    @Test
    public void ownedPurchasesQueryWithoutTheStoreReportsAnErrorAndNoPurchases() throws Exception {
        // One-element arrays let the anonymous listener hand its result back to the test method.
        final Integer[] code = new Integer[1];
        final Bundle[] data = new Bundle[1];
        // no store on this device: its billing service cannot be bound
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        // the pay module's start-up, as androidx.startup runs it
        AppInitializer.getInstance(RuntimeEnvironment.getApplication()).initializeComponent(PayLoadProvider.class);
        GooglePay pay = new GooglePay();
        pay.setPayListener(new PayListener() {
            @Override
            public void onPayResult(int resultCode, Bundle result) {
                code[0] = resultCode;
                data[0] = result;
            }
        });
        pay.getPurchases(2);
        // The answer arrives asynchronously, so this polls up to 1000 rounds of 25 ms, about 25
        // seconds. Each round runs the queued main-looper tasks so that posted callbacks are
        // delivered.
        for (int i = 0; i < 1000 && code[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer from the pay chain", code[0]);
        assertNotEquals(60157, (int) code[0]);
        // Passes when either no bundle came back or the bundle lacks the purchases key.
        assertFalse(data[0] != null && data[0].containsKey("PAY_GET_PURCHASES_DATA"));
    }
}
