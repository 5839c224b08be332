/*
 * Runs the billing demo activity in an environment with no store billing service, registers a
 * recording listener, and taps Buy. The listener must see the purchase request for item1 answered
 * RESULT_SERVICE_UNAVAILABLE and no purchase state change. Stopping the activity must leave
 * ResponseHandler with no listener.
 */
package com.pelrofen.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Buying through the store's billing service: without the store nothing is bought. */
@RunWith(RobolectricTestRunner.class)
public class StorePurchaseTest {

    /**
     * Stores what ResponseHandler passes to the callbacks so the test can assert on it afterwards.
     */
    static class Recorder extends PurchaseListener {
        Consts.ResponseCode response;
        String productId;
        boolean purchased;

        Recorder(Activity activity) {
            super(activity);
        }

        @Override
        public void onBillingSupported(boolean supported) {
        }

        @Override
        public void onPurchaseStateChange2(Consts.PurchaseState state, String itemId, long time, String payload, String token) {
            // Set by any purchase state change; it must stay false when the store is missing.
            purchased = true;
        }

        @Override
        public void onCheckSignResult(String resultCode, String resultInfo) {
        }

        @Override
        public void onRequestPurchaseResponse2(BillingService.PurchaseRequest request, Consts.ResponseCode code) {
            // Keeps the product of the request and the response code it received.
            productId = request.productId;
            response = code;
        }
    }

    @Test
    public void buyTapIsAnsweredUnavailableAndBuysNothing() {
        ActivityController<ApiDemoActivity> controller = Robolectric.buildActivity(ApiDemoActivity.class).setup();
        ApiDemoActivity activity = controller.get();
        // With no billing service, setup shows this toast.
        assertEquals("InAppBilling is not supported", ShadowToast.getTextOfLatestToast());

        Recorder recorder = new Recorder(activity);
        // The recorder must be registered before the tap to receive the response.
        ResponseHandler.registerListener(recorder);
        activity.findViewById(R.id.buy).performClick();

        // The Buy button requests item1 and gets RESULT_SERVICE_UNAVAILABLE, since no store
        // answers.
        assertEquals("com.pelrofen.inappbilling.item1", recorder.productId);
        assertEquals(Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE, recorder.response);
        assertFalse(recorder.purchased);
        controller.stop();
        // Stopping the activity must unregister the listener.
        assertFalse(ResponseHandler.hasListener());
    }
}
