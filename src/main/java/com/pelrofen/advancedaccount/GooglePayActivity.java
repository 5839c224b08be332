/*
 * Runs an in-app billing purchase and reports the outcome to its caller as setResult extras.
 * onCreate builds an OrderInfo either from extras (the startNativeGooglePay flow) or by parsing
 * EXTRA_ORDERINFO. It picks SubscriptionPurchase for auto-renewing orders and OneTimePurchase
 * otherwise, then starts a BillingSession. The session creates an IabHelper and starts setup.
 * SetupFinishedListener then either re-verifies a saved purchase or calls the strategy's
 * launchPurchase, and PurchaseFinishedListener passes a successful purchase to verifyPurchase on a
 * new thread. Failures at each stage send -1 and finish, and cancelling from the back dialog sends
 * -2. onActivityResult must reach the session so the helper receives the purchase flow's result.
 */
package com.pelrofen.advancedaccount;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.inappbilling.v3.IabException;
import com.pelrofen.inappbilling.v3.IabHelper;
import com.pelrofen.inappbilling.v3.Purchase;
import com.pelrofen.log.Logger;
import com.pelrofen.payment.entity.OrderInfo;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.webview.WebViewUtils;

import app.util.AppUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayActivity extends AppCompatActivity {

    private String orderInfoJson;

    /**
     * Set in onCreate and later read by buildPayloadJson and startDisplayResult.
     */
    private OrderInfo orderInfo;
    /**
     * Stays 0 if parsing throws, which sends onCreate down the -1 finish path.
     */
    private int payway;
    /**
     * Package-private so listeners in other files of the package can read it.
     */
    String productId;
    boolean nativeGooglePay;
    String extraData;

    /**
     * Chosen in onCreate and used by SetupFinishedListener both to check support and to launch.
     */
    PurchaseStrategy purchaseStrategy;

    /**
     * Written by SetupFinishedListener from the strategy's isSupported; for one-time purchases it
     * is always true.
     */
    boolean subscriptionSupported = false;

    /**
     * Created lazily and shared by OneTimePurchase and ShowProgressTask; dismissProgressDialog
     * closes it.
     */
    ProgressDialog progressDialog;

    private BillingLifecycle billingLifecycle;

    /**
     * Launches the helper's purchase flow directly with SKU type "subs" and request code 100; the
     * result comes back through onActivityResult.
     */
    private class SubscriptionPurchase implements PurchaseStrategy {

        @Override
        public void launchPurchase(IabHelper helper, IabHelper.OnIabPurchaseFinishedListener finishListener) {
            try {
                String payload = buildPayloadJson();
                String skuType = "subs";
                int requestCode = 100;
                helper.launchPurchaseFlow(GooglePayActivity.this, productId,
                        skuType, requestCode,
                        finishListener, payload);
            } catch (Exception e) {
                sendResult(extraData, -1);
                finish();
                Logger.debug(TAG, "launchSubscriptionPurchaseFlow", e);
            }
        }

        @Override
        public boolean isSupported(IabHelper helper) {
            // A null helper counts as unsupported, which ends the activity with -1.
            return helper != null ? helper.subscriptionsSupported() : false;
        }

        /**
         * Subscriptions leave nothing to consume, so this does nothing.
         */
        @Override
        public void consumePending(IabHelper helper) {

        }
    }

    /**
     * Shows the progress dialog, then hands the helper and finish listener to a
     * PurchaseResultRunnable on a new thread.
     */
    class OneTimePurchase implements PurchaseStrategy {

        // enclosing activity, reached by the tasks of this purchase
        final GooglePayActivity activity = GooglePayActivity.this;

        @Override
        public void launchPurchase(IabHelper helper, IabHelper.OnIabPurchaseFinishedListener finishListener) {

            // Created once and reused. It is not cancelable, so the back key cannot close it while
            // work runs.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(GooglePayActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.loading));
            }

            // The isShowing check keeps a second launch from showing the dialog twice.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

            PurchaseResultRunnable runnable = new PurchaseResultRunnable(this, helper, finishListener);
            new Thread(runnable).start();
        }

        @Override
        public void consumePending(IabHelper helper) {
            if (helper != null) {
                try {
                    // Queries the inventory with true and a null list, then consumes this
                    // product's purchase if the inventory holds one; billing errors are only
                    // logged.
                    Purchase purchase = helper.queryInventory(true, (List) null).getPurchase(productId);
                    if (purchase != null) {
                        helper.consume(purchase);
                    }
                    Logger.info(TAG, "checkConsume Finished");
                } catch (IabException e) {
                    Logger.debug(TAG, "consume sku", e);
                }
            }
        }

        @Override
        public boolean isSupported(IabHelper helper) {
            // Always true, so setup goes on to launch or verify.
            return true;
        }
    }

    interface PurchaseStrategy {

        void launchPurchase(IabHelper helper, IabHelper.OnIabPurchaseFinishedListener finishListener);

        void consumePending(IabHelper helper);

        boolean isSupported(IabHelper helper);
    }

    /**
     * Always sets RESULT_OK; the outcome travels as a string in "data" (result -1 becomes "-1")
     * beside the caller's extra_data. It does not finish the activity, so callers call finish()
     * themselves.
     */
    void sendResult(String payData, int result) {
        Intent data = new Intent();
        data.putExtra("extra_data", payData);
        data.putExtra("data", result + "");
        setResult(RESULT_OK, data);
    }

    /**
     * Does nothing when no dialog exists or none is showing; a failed dismiss is only logged.
     */
    void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Log.e(TAG, "dismiss dialog exception");
            }
        }
    }

    /**
     * Sets the extras read by onCreate's native branch, with no EXTRA_ORDERINFO, and launches with
     * startActivity rather than for a result.
     */
    public static void startNativeGooglePay(Activity activity, String productId, boolean autoRenew) {
        Intent i = AppUtils.intentWithStringExtra(activity, GooglePayActivity.class,
                "EXTRA_GOOGLE_PAY_ID", productId);
        i.putExtra("EXTRA_NATIVE_GOOGLE_PAY", true);
        i.putExtra("EXTRA_AUTO_RENEW", autoRenew);
        activity.startActivity(i);
    }

    /**
     * Builds the purchase payload, for example
     * {"user_id":…,"property_id":"cc_adv","product_id":…,"auto_renewal":false}. user_id is the
     * device id in the native flow and the app user id otherwise. "env":"sandbox" is added when
     * the server env is 1. A JSONException is printed, and whatever was added so far is returned.
     */
    final String buildPayloadJson() {
        JSONObject object = new JSONObject();
        try {
            if (nativeGooglePay) {
                String deviceID = VipAccountManager.getInstance(this)
                        .getDeviceId(GooglePayActivity.this);
                object.put("user_id", deviceID);
            } else {
                object.put("user_id", ((BcrApplication) getApplication()).getUserId(this));
            }
            object.put("property_id", "cc_adv");
            object.put("product_id", productId);
            if (BcrApplication.getServerEnv() == 1) {
                object.put("env", "sandbox");
            }
            if (orderInfo.isAutoRenew()) {
                object.put("auto_renewal", true);
            } else {
                object.put("auto_renewal", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleResult returns false once the helper is released, so the result then goes to the
        // default handling.
        if (!billingLifecycle.handleResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving. Continue keeps the purchase running, and
        // cancel sends -2 and finishes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.cancel_pay_content);
        builder.setPositiveButton(R.string.goon, new ContinueClickListener(this));
        AppUtils.showDialogSingleButton(builder, R.string.cancel,
                new CancelClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        extraData = data.getStringExtra("EXTRA_DATA");
        orderInfoJson = data.getStringExtra("EXTRA_ORDERINFO");
        nativeGooglePay = data.getBooleanExtra("EXTRA_NATIVE_GOOGLE_PAY", false);

        // The native flow makes its own OrderInfo: payway is fixed to 4, and auto_renew is stored
        // as 1 or 0 from the extra.
        if (nativeGooglePay) {
            orderInfo = new OrderInfo(null);
            OrderInfo.Payload payload = new OrderInfo.Payload(null);
            orderInfo.payload = payload;
            payway = 4;
            orderInfo.payway = payway;

            String googlePayId = data.getStringExtra("EXTRA_GOOGLE_PAY_ID");
            boolean autoRenew = data.getBooleanExtra("EXTRA_AUTO_RENEW", false);
            productId = googlePayId;
            payload.google_pay_id = googlePayId;
            payload.auto_renew = autoRenew ? 1 : 0;
        } else {
            try {
                orderInfo = OrderInfo.parse(orderInfoJson);
                // An unparseable order sends -1 and stops before any billing starts.
                if (orderInfo == null) {
                    sendResult(extraData, -1);
                    finish();
                    return;
                }
                productId = orderInfo.getGooglePayProductId();
                Util.d(TAG, "googlePayProductId:" + productId);
                payway = orderInfo.getPayway();
            } catch (Exception e) {

            }
        }
        // Only payway 4 starts billing; any other value, including 0 after a swallowed parse
        // exception, sends -1 and finishes.
        if (payway == 4) {
            if (orderInfo.isAutoRenew()) {
                purchaseStrategy = new SubscriptionPurchase();
            } else {
                purchaseStrategy = new OneTimePurchase();
            }
            billingLifecycle = new BillingSession();
            // init starts helper setup, and the rest of the flow continues from its callbacks.
            billingLifecycle.init(savedInstanceState);
        } else {
            sendResult(extraData, -1);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate took the non-billing path.
        if (billingLifecycle != null) {
            billingLifecycle.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    private static final String TAG = "GooglePayActivity";

    /**
     * Passes the order JSON, the native flag and the result code to DisplayResultActivity, where
     * code 732 shows success at once. If toJSONObject throws, neither the order nor the flag is
     * added, and the flag there defaults to false.
     */
    void startDisplayResult(int result, boolean fromNativeGooglePay) {
        Intent i = new Intent(this, DisplayResultActivity.class);
        try {
            i.putExtra("EXTRA_ORDERINFO", orderInfo.toJSONObject().toString());
            if (fromNativeGooglePay) {
                i.putExtra("EXTRA_NATIVE_GOOGLE_PAY", true);
            } else {
                i.putExtra("EXTRA_NATIVE_GOOGLE_PAY", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        i.putExtra("EXTRA_ORDERINFO_RET", result);
        startActivity(i);
    }

    /**
     * Lets the activity drive billing through init, handleResult and release without depending on
     * the helper directly.
     */
    abstract class BillingLifecycle {
        public abstract void init(Bundle savedInstanceState);

        public abstract boolean handleResult(int requestCode, int resultCode, Intent data);

        public abstract void release();
    }

    class BillingSession extends BillingLifecycle {

        // enclosing activity, reached by the listeners of this session
        final GooglePayActivity outer = GooglePayActivity.this;

        /**
         * Set to null by release(), and handleResult checks for that.
         */
        IabHelper helper;

        IabHelper.OnIabPurchaseFinishedListener listener;

        @Override
        public void init(Bundle savedInstanceState) {
            if (nativeGooglePay) {
                helper = new IabHelper(GooglePayActivity.this,
                        ((BcrApplication) getApplication()).getRsaPublicKey());
            } else {
                helper = new IabHelper(GooglePayActivity.this, ((BcrApplication) getApplication()).getRsaPublicKey());
            }

            helper.enableDebugLogging(true, TAG);
            // Created before setup starts so it exists when SetupFinishedListener launches the
            // purchase.
            listener = new PurchaseFinishedListener(this);
            helper.startSetup(new SetupFinishedListener(this));
        }

        @Override
        public void release() {
            if (helper != null) {
                // Disposing and nulling makes later handleResult calls return false.
                helper.dispose();
                helper = null;
            }
        }

        /**
         * Each call starts a new thread, including repeated calls from the retry button.
         */
        public void verifyPurchase(final String signedData, final String signature, final String productId) {
            Thread thread = new Thread(new VipPurchaseVerifyRunnable(this, signature, signedData,
                    productId));
            thread.start();
        }

        @Override
        public boolean handleResult(int requestCode, int resultCode, Intent data) {
            if (helper == null) return false;
            return helper.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
