/*
 * Gives callers the in-app billing calls (setup, purchase, inventory query, consume) and reports
 * every outcome as an IabResult. startSetup checks that the store's billing service exists and
 * binds it, and finishSetup then reports billing unavailable through the listener while leaving
 * setupDone false. queryInventory and consume throw IabException while setupDone is false. Their
 * Async forms run them on a worker thread and post the result through the main-looper handler.
 * After dispose, startSetup, subscriptionsSupported, the purchase calls and the query and consume
 * calls throw IllegalStateException.
 */
package com.pelrofen.inappbilling.v3;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * In-app billing (v3) helper. It binds the store's billing service through the Android API. The
 * service's remote interface is not part of this build, so a bound service cannot be queried
 * either: setup always finishes with "billing unavailable", nothing is bought and nothing is owned.
 * Callers see the unpaid answer.
 */
public class IabHelper {
    /**
     * Codes the store's billing service answers with are zero or positive, and the helper's own
     * codes lie below IABHELPER_ERROR_BASE, so both kinds can share IabResult's single int field
     * without clashing.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    /**
     * launchPurchaseFlow compares the item type against ITEM_TYPE_SUBS to choose the subscriptions
     * answer.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * startSetup builds its intent from these: the action plus an explicit package, so the package
     * manager matches only services in the store's package.
     */
    static final String SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    static final String SERVICE_PACKAGE = "com.android.vending";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private Context context;
    private final String signatureBase64;
    /**
     * The async calls post their results here, so listeners run on the UI thread whichever thread
     * started the call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set in startSetup once a bind is requested; cleared when bindService fails and in dispose,
     * which unbinds it first.
     */
    private ServiceConnection serviceConn;
    /**
     * Only ever assigned false (finishSetup, onServiceDisconnected, dispose), so queryInventory
     * and consume take their not-set-up branch.
     */
    private boolean setupDone;
    private boolean subscriptionsSupported;
    /**
     * Set once by dispose and never cleared; read by checkNotDisposed and by the posted callbacks,
     * so a disposed helper calls no listener.
     */
    private boolean disposed;
    private boolean debugLog;
    private String debugTag = "IabHelper";

    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context rather than the caller's, so the helper does not hold on
        // to an Activity while the service is bound.
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugLog = enable;
        debugTag = tag;
    }

    /**
     * Looks for the store's billing service and binds it. The answer comes to the listener.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        // Asks the package manager whether any installed service answers the intent; null or empty
        // means no store, which is reported to the listener at once, on the calling thread and
        // without binding.
        List<?> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            logDebug("Billing service unavailable on device.");
            finishSetup(listener, "Billing service unavailable on device.");
            return;
        }
        // Connection callbacks arrive later on the main thread; even a connected service ends in
        // billing unavailable, and a disconnect only clears setupDone.
        serviceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A helper disposed before the service connects does not call the listener.
                if (disposed) return;
                finishSetup(listener, "Billing service interface not available.");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                setupDone = false;
            }
        };
        // bindService returning false means nothing was bound; serviceConn is dropped so that
        // dispose does not try to unbind a connection that was never registered.
        if (!context.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE)) {
            serviceConn = null;
            finishSetup(listener, "Billing service unavailable on device.");
        }
    }

    /**
     * Every setup path ends here. It resets both flags and reports code 3 with the given message,
     * which IabResult turns into e.g. "Billing service unavailable on device. (response: 3:Billing
     * Unavailable)".
     */
    private void finishSetup(OnIabSetupFinishedListener listener, String message) {
        setupDone = false;
        subscriptionsSupported = false;
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, message));
        }
    }

    /**
     * Can run more than once: after the first call serviceConn and context are null, so the unbind
     * is skipped.
     */
    public void dispose() {
        setupDone = false;
        if (serviceConn != null && context != null) {
            try {
                context.unbindService(serviceConn);
            } catch (IllegalArgumentException e) {
                logDebug("unbind: " + e);
            }
        }
        // The references are cleared only after unbinding, because the unbind needs both context
        // and serviceConn.
        disposed = true;
        serviceConn = null;
        context = null;
    }

    /**
     * Only finishSetup writes this field, and only to false.
     */
    public boolean subscriptionsSupported() {
        checkNotDisposed();
        return subscriptionsSupported;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        // Uses the in-app item type.
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    /**
     * Without a set-up billing service the flow cannot start: the listener gets the failure.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        checkNotDisposed();
        IabResult result;
        // Subscription requests get -1009 while subscriptions are unsupported, and every other
        // request gets code 3 with the sku in its message. The listener is called at once on the
        // caller's thread, with a null Purchase.
        if (ITEM_TYPE_SUBS.equals(itemType) && !subscriptionsSupported) {
            result = new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available.");
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Cannot buy " + sku + ": billing is not set up.");
        }
        if (listener != null) {
            listener.onIabPurchaseFinished(result, null);
        }
    }

    /**
     * Only results of a purchase flow that this helper launched are handled; none is ever launched.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false, so callers must handle every activity result themselves.
        return false;
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        checkNotDisposed();
        // Throws code 3 while setup has not finished; queryInventoryAsync turns the exception into
        // the result it reports.
        if (!setupDone) {
            throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up.");
        }
        return new Inventory();
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        // The blocking query runs on a new thread named iab-query, so the caller is not held up.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as the success result and is replaced by the exception's result; with
                // setupDone false, the listener gets code 3 and a null Inventory.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryInventory(true, null);
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult resultF = result;
                final Inventory invF = inv;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread when the callback is delivered, so a dispose
                        // that happens between the query and delivery suppresses the callback.
                        if (!disposed && listener != null) {
                            listener.onQueryInventoryFinished(resultF, invF);
                        }
                    }
                });
            }
        }, "iab-query").start();
    }

    public void consume(Purchase purchase) throws IabException {
        checkNotDisposed();
        if (!setupDone) {
            throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up.");
        }
        // Even once set up, the consume ends in code 6 (error) naming the sku; consumeAsync
        // reports whichever exception comes out.
        throw new IabException(BILLING_RESPONSE_RESULT_ERROR, "Error consuming sku " + purchase.getSku());
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkNotDisposed();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // purchase.getSku() is read before consume runs, so a null purchase throws on the
                // worker thread and no callback is posted.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                try {
                    consume(purchase);
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult resultF = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!disposed && listener != null) {
                            listener.onConsumeFinished(purchase, resultF);
                        }
                    }
                });
            }
        }, "iab-consume").start();
    }

    /**
     * Joins the code and a short text with a colon: 3 gives "3:Billing Unavailable", and an
     * unlisted 42 gives "42:Unknown". IabResult appends these descriptions to its messages.
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "0:OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "1:User Canceled";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "3:Billing Unavailable";
            case BILLING_RESPONSE_RESULT_ERROR: return "6:Error";
            case IABHELPER_REMOTE_EXCEPTION: return "-1001:Remote exception during initialization";
            case IABHELPER_BAD_RESPONSE: return "-1002:Bad response received";
            case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
            case IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE: return "-1009:Subscriptions not available";
            default: return code + ":Unknown";
        }
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    /**
     * Logs only after enableDebugLogging has turned logging on, under the tag given there.
     */
    private void logDebug(String msg) {
        if (debugLog) {
            Log.d(debugTag, msg);
        }
    }
}
