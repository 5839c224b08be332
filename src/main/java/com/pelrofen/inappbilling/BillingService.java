package com.pelrofen.inappbilling;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Service that talks to the store's in-app billing service, which it binds through the Android
 * API. The store's remote interface is not part of this build, and the host has no store: billing
 * is reported unsupported and every purchase request is answered "service unavailable", so nothing
 * is ever bought.
 */
public class BillingService extends Service implements ServiceConnection {
    private static final String TAG = "BillingService";
    static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";

    private boolean bound;

    /** A purchase that was asked for. */
    public static class PurchaseRequest {
        public final String productId;
        public final String developerPayload;
        public final String platform;

        PurchaseRequest(String productId, String developerPayload, String platform) {
            this.productId = productId;
            this.developerPayload = developerPayload;
            this.platform = platform;
        }
    }

    public void setContext(Context context) {
        attachBaseContext(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Binds the store's billing service; false when the store is not there.
     */
    private boolean bindToMarketBillingService() {
        try {
            Intent intent = new Intent(MARKET_BILLING_SERVICE_ACTION);
            intent.setPackage("com.android.vending");
            bound = bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "Security exception: " + e);
            bound = false;
        }
        return bound;
    }

    /**
     * Whether in-app billing is supported; the listener is told the same answer. Without the
     * store's interface, even a bound service cannot be asked, so the answer is no.
     */
    public boolean checkBillingSupported(String itemType) {
        if (!bindToMarketBillingService()) {
            Log.d(TAG, "Billing service unavailable on device");
        }
        ResponseHandler.notifyBillingSupported(false);
        return false;
    }

    public void requestPurchase(String productId, String developerPayload, String platform) {
        PurchaseRequest request = new PurchaseRequest(productId, developerPayload, platform);
        ResponseHandler.notifyRequestPurchaseResponse(request, Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(TAG, "Billing service connected; its interface is not available");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        bound = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bound) {
            try {
                unbindService(this);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "unbind: " + e);
            }
            bound = false;
        }
    }
}
