/*
 * Drives purchases, owned-purchase queries, and consume or acknowledge calls through a
 * billingClient built in the constructor with this object handed to its builder. Outcomes are
 * reported through BasePay.dispatchResult as a numeric code plus an optional Bundle. Work that
 * needs the client goes through runWhenConnected: it runs at once via ThreadHelper when connected
 * is set, or first starts a connection whose BillingSetupCallback sets the flag and then runs the
 * task. skuTypeOf maps the product type to "inapp" or "subs" and records it in productType, which
 * later Bundles carry under PAY_PRODUCT_TYPE. After release nulls the client, calls that need it
 * log "mBillingClient == null" instead of working.
 */
package com.pelrofen.pay.google;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.billingclient.api.b_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.android.billingclient.api.n;
import com.pelrofen.isshare.ShareUtil;
import com.pelrofen.pay.base.core.BasePay;
import com.pelrofen.pay.base.thread.ThreadHelper;
import com.pelrofen.pay.base.model.PayOrderRequest;
import com.pelrofen.pay.base.model.PayOrderResponse;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GooglePay extends BasePay implements l {


    private   d_2        billingClient;
    boolean                     connected;
    private int                 productType;

    public GooglePay() {
        if (billingClient == null) {
            // Uses the application-wide ShareUtil.appContext, so the client is not tied to the
            // Activity passed later to startPay.
            d_2.a_2 a = d_2.a(ShareUtil.appContext);
            a.b();
            a.a(this);
            billingClient = a.a();
        }
    }

    /**
     * Connect and run.
     *
     * @param task the task
     */
    private void connectAndRun(Runnable task) {
        if (billingClient == null) {
            log("mBillingClient == null");
            return;
        }
        // Each call creates a fresh BillingSetupCallback carrying the task to run once setup
        // reports code 0; the task may be null, as when describeErrorCode reconnects.
        billingClient.a(new BillingSetupCallback(this, task));
    }

    /**
     * Describe error code string.
     *
     * @param responseCode the response code
     * @return the string
     */
    final String describeErrorCode(int responseCode) {
        String errMessage;
        // Maps a response code to a logged message and returns it; apart from -1 it changes no
        // state, and callers still dispatch their own result codes.
        switch (responseCode) {
            case 8:
                errMessage = "Failure to consume since item is not owned";
                break;
            case 3:
                errMessage = "Billing unavailable. Make sure your Google Play app is setup correctly";
                break;
            case 5:
                errMessage = "Billing unavailable. DEVELOPER_ERROR";
                break;
            case 6:
                errMessage = "fatal error during API action";
                break;
            // -1 also starts a new connection when billingClient.b() returns false, with a null
            // task so no earlier work is replayed; the message is still returned.
            case -1:
                errMessage = "Billing service is disconnected";
                log("connectToPlayBillingService");
                if (billingClient == null) log("mBillingClient == null");
                else if (!billingClient.b()) {
                    connectAndRun(null);
                }
                break;
            case -3:
                errMessage = "Billing service timeout occurred";
                break;
            case -2:
                errMessage = "Billing feature is not supported on your device";
                break;
            case 2:
                errMessage = "Billing service is not available for purchase";
                break;
            case 4:
                errMessage = "Product is not available for purchase";
                break;
            // Codes not listed above, such as 1 or 7, get this generic message.
            default:
                errMessage = "Billing unavailable. Please check your device";
                break;
        }
        log(errMessage);
        return errMessage;
    }

    /**
     * Report error.
     *
     * @param errorCode  the error code
     */
    private void reportError(int errorCode) {
        final String errMessage = describeErrorCode(errorCode);

        Bundle b = new Bundle();
        b.putInt("PAY_PRODUCT_TYPE", productType);
        // Example: code 5 dispatches -1 with the message "errorCode = 5 errorMsg = Billing
        // unavailable. DEVELOPER_ERROR" and the last recorded productType.
        b.putString("PAY_RESULT_ERROR_MESSAGE", "errorCode = " + errorCode + " errorMsg = " + errMessage);
        dispatchResult(-1, b);
    }

    @Override
    public void consumePurchase(int product_type, String purchaseToken, String orderId) {
        log("call consumePurchase");
        try {
            // skuTypeOf also overwrites the stored productType. For a type other than 0 or 2 it
            // returns null, neither branch below runs, and nothing is dispatched.
            final String           skyType  = skuTypeOf(product_type);
            // The purchase object is built locally from the token and order id; only its e() value
            // goes into the params below.
            final k purchase = new k(purchaseToken, orderId);

            if ("inapp".equals(skyType)) {

                // The inapp and subs paths share result codes: 60059 on response 0, and 60060
                // otherwise, after the message is logged.
                final com.android.billingclient.api.j listener = (billingResult, outToken) -> {
                    int responseCode = billingResult.b();
                    if (responseCode == 0) {
                        log("onConsumeResponse, Purchase Token: " + outToken);
                        dispatchResult(60059, null);
                    } else {
                        log("onConsumeResponse: " + billingResult.a());
                        describeErrorCode(responseCode);
                        dispatchResult(60060, null);
                    }
                };
                // Wrapped in runWhenConnected so it waits for a connection if none is up;
                // billingClient is checked again inside because release may have nulled it by
                // then.
                runWhenConnected(() -> {
                    i.a_2 b = i.b();//consumeParams
                    b.a(purchase.e());
                    i params = b.a();
                    if (billingClient == null) log("mBillingClient == null");
                    else billingClient.a(params, listener);
                });
            } else if ("subs".equals(skyType)) {
                runWhenConnected(() -> {
                    if (billingClient == null) {
                        log("mBillingClient == null");
                        return;
                    }
                    b_2.a_2 b = b_2.b();//acknowledgePurchaseParams
                    b.a(purchase.e());
                    b_2 params = b.a();
                    billingClient.a(params, result -> {
                        int responseCode = result.b();
                        if (responseCode == 0) {
                            log("onAcknowledgePurchaseResponse: " + responseCode);
                            dispatchResult(60059, null);
                        } else {
                            log("onAcknowledgePurchaseResponse: " + result.a());
                            describeErrorCode(responseCode);
                            dispatchResult(60060, null);
                        }
                    });
                });
            }
        } catch (Exception e) {
            // Exceptions thrown while setting up are only logged; no result is dispatched for
            // them.
            log(e.getMessage());
        }
    }

    /**
     * When not connected, each call starts a new connection attempt carrying its own task, so
     * every task queued before setup completes triggers its own connect. If setup returns a
     * non-zero code the task is never run.
     */
    private synchronized void runWhenConnected(Runnable task) {
        if (connected) ThreadHelper.execute(task);
        else {
            if (billingClient == null) log("mBillingClient == null");
            else connectAndRun(task);
        }
    }


    /**
     * Queries the owned purchases of the given product type and reports them.
     *
     * @param productType the product type
     */
    @Override
    public void queryPurchases2(int productType) {
        log("call getPurchases");
        final String skyType               = skuTypeOf(productType);
        runWhenConnected(() -> {
            // For inapp this passes at once; for subs it checks the feature and dispatches its own
            // error before this returns.
            if (!areSubscriptionsSupported2(skyType)) return;
            if (billingClient == null) log("mBillingClient == null");
            else {
                k.a_2 purchasesResult = billingClient.b(skyType);
                int      responseCode    = purchasesResult.b();
                // A non-zero code from the owned-purchase query dispatches 60058 and reports no
                // purchases.
                if (responseCode != 0) {
                    log("queryPurchases() got an error response code: " + responseCode);
                    describeErrorCode(responseCode);
                    dispatchResult(60058, null);
                    return;
                }
                List<k> purchases = purchasesResult.a();
                // With no owned purchases nothing is dispatched at all, so no 60057 result
                // follows.
                if (ShareUtil.isListEmpty(purchases)) log("skuType = " + skyType + " getPurchasesPrice size = 0");
                else {
                    log("skuType = " + skyType + " getPurchasesPrice size = " + purchases.size());
                    final ArrayList<PayOrderResponse> purchaseList = new ArrayList<>();
                    // Each purchase is filtered. With null identifiers, or an empty account or
                    // profile id, it is skipped when ShareUtil.isTypeTwo(productType) holds and
                    // kept otherwise. With both ids present it is skipped when purchase.h() is
                    // true. Example: both ids set and h() false, so the purchase is kept with
                    // userId and propertyId filled.
                    for (k purchase : purchases) {
                        final PayOrderResponse       data         = new PayOrderResponse();
                        log("queryPurchases() purchase: " + purchase.c());
                        com.android.billingclient.api.a_2 ai = purchase.a();
                        if (ai == null) {
                            log("queryPurchases accountIdentifiers = null, maybe old type purchase");
                            if (ShareUtil.isTypeTwo(productType)) {
                                log("old subscription type purchase, can not update!");
                                continue;
                            }
                        } else {
                            String obfuscatedAccountId = ai.a();
                            log("queryPurchases() userId: " + obfuscatedAccountId);
                            data.userId = obfuscatedAccountId;
                            String obfuscatedProfileId = ai.b();
                            log("queryPurchases() propertyId: " + obfuscatedProfileId);
                            data.propertyId = obfuscatedProfileId;
                            if (TextUtils.isEmpty(obfuscatedAccountId) || TextUtils.isEmpty(obfuscatedProfileId)) {
                                if (ShareUtil.isTypeTwo(productType)) {
                                    log("old subscription type purchase, can not update!");
                                    continue;
                                }
                            } else if (purchase.h()) {
                                log("purchase is Acknowledged, no need to update!");
                                continue;
                            }
                        }
                        data.inAppPurchaseData = purchase.c();
                        data.inAppDataSignature = purchase.f();
                        purchaseList.add(data);
                    }
                    // Even if every purchase was skipped, 60057 still goes out, carrying an empty
                    // list.
                    Bundle b = new Bundle();
                    b.putInt("PAY_PRODUCT_TYPE", productType);
                    b.putSerializable("PAY_GET_PURCHASES_DATA", purchaseList);
                    dispatchResult(60057, b);
                }
            }
        });
    }

    private String skuTypeOf(int productType) {//inApp or subs
        // Records the type as a side effect, so later Bundles carry the most recent call's type; 0
        // maps to "inapp", 2 to "subs", anything else to null.
        this.productType = productType;

        switch (productType) {
            case 0:
                return "inapp";
            case 2:
                return "subs";
            default:
                break;
        }

        return null;
    }

    /**
     * Are subscriptions supported boolean.
     *
     * @param productType the product type
     * @return the boolean
     */
    private boolean areSubscriptionsSupported2(String productType) {
        if (billingClient == null) {
            log("mBillingClient == null");
            return false;
        }
        // The subscriptions feature is checked for any type other than inapp, including a null
        // type from skuTypeOf.
        if ("inapp".equals(productType)) return true;
        h billingResult = billingClient.a("subscriptions");
        int                   responseCode  = billingResult.b();
        if (responseCode != 0) {
            log("areSubscriptionsSupported() got an error response: " + responseCode);
            // -2 dispatches 60054, and any other failure goes through reportError as -1 with a
            // message; either way the caller stops.
            if (responseCode == -2) {
                dispatchResult(60054, null);
            } else {
                reportError(responseCode);
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean isBillingSupported(Context context) {
        log("call isBillingSupported");
        String pkgMarket = "com.android.vending";
        if (context != null && !TextUtils.isEmpty(pkgMarket)) {
            try {
                // Only checks that the com.android.vending package is installed; a lookup failure
                // or a null context yields false.
                PackageInfo pi = context.getPackageManager().getPackageInfo(pkgMarket, 0);
                return pi != null;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    @Override
    public void startPay(final Activity activity, final PayOrderRequest requestData, final int productType) {
        log("call start pay");
        if (billingClient == null) {
            log("mBillingClient == null");
            return;
        }
        final WeakReference<Activity> weakRef           = new WeakReference<>(activity);
        final Activity localActivity = weakRef.get();
        // Checks run in order: a missing store package dispatches -10001, a null request
        // dispatches -1, and only then is a product query built.
        if (!isBillingSupported(localActivity)) {
            dispatchResult(-10001, null);
        } else if (requestData == null) {
            log("call start pay requestData == null!");
            dispatchResult(-1, null);
        } else {
            final String                  skyType        = skuTypeOf(productType);
            List<String> skuList = new ArrayList<>();
            // Queries exactly one product id, pay_param, of the type chosen by skuTypeOf; only the
            // first returned detail is used.
            skuList.add(requestData.pay_param);
            final n.a_2 getProductDetailsQueryBuilderBuilder = n.c();
            getProductDetailsQueryBuilderBuilder.a(skuList);
            getProductDetailsQueryBuilderBuilder.a(skyType);
            runWhenConnected(() -> {
                if (billingClient == null) {
                    log("mBillingClient == null");
                    return;
                }
                if (!areSubscriptionsSupported2(skyType)) return;
                billingClient.a(getProductDetailsQueryBuilderBuilder.a(), (billingResult, productDetails) -> {
                    int notify = billingResult.b();
                    // Query failure dispatches 60062 and an empty detail list dispatches 60063;
                    // neither launches a purchase flow.
                    if (notify != 0) {
                        describeErrorCode(notify);
                        dispatchResult(60062, null);
                        return;
                    }
                    if (ShareUtil.isListEmpty(productDetails)) {
                        dispatchResult(60063, null);
                        return;
                    }
                    log("productId = " + requestData.pay_param + " accountId = " + requestData.accountId + " profileId = " + requestData.profileId);
                    // The replacement path runs only for product type 2 when
                    // canChangeSubscription() and requestData.enablePrevious both hold. Otherwise
                    // the flow launches directly with the request's account and profile ids.
                    boolean needChange = canChangeSubscription() && requestData.enablePrevious && productType == 2;
                    if (needChange) {
                        log("start change previousSku");
                        final m skuDetail = productDetails.get(0);
                        final String uid = requestData.accountId;
                        final String profileId = requestData.profileId;
                        final String previousSKu = requestData.previousSku;
                        final int prorationMode = requestData.desiredProrationMode;
                        // Owned purchases are read inside another runWhenConnected. If that query
                        // fails or comes back empty, a plain purchase flow launches instead of an
                        // error.
                        runWhenConnected(() -> {
                            if (billingClient == null) {
                                log("mBillingClient == null");
                                return;
                            }
                            k.a_2 purchasesResult = billingClient.b(skyType);
                            int      purchasesResponse    = purchasesResult.b();
                            if (purchasesResponse != 0) {
                                log("getPurchasesChangeSubs got an error response code: " + purchasesResponse);
                                launchBillingFlow(localActivity, skuDetail, uid, profileId);
                                return;
                            }
                            List<k> purchases = purchasesResult.a();
                            if (ShareUtil.isListEmpty(purchases)) {
                                log("getPurchasesChangeSubs skuType = " + skyType + " getPurchasesPrice size = 0");
                                launchBillingFlow(localActivity, skuDetail, uid, profileId);
                                return;
                            }
                            log("getPurchasesChangeSubs skuType = " + skyType + " getPurchasesPrice size = " + purchases.size());
                            // Scans owned purchases from last to first and replaces the first one
                            // that qualifies: h() is true, d() equals 1, g() is non-empty and
                            // differs from the new detail's b(), the account matches uid, and
                            // previousSku is empty or equals g(). Example: if entries 0 and 1 both
                            // qualify, entry 1 is replaced.
                            for (int i = purchases.size() - 1; i >= 0; i--) {
                                k purchaseToBeUpdated = purchases.get(i);
                                log("getPurchasesChangeSubs purchase: " + purchaseToBeUpdated.c());
                                boolean orderNeedVerify = false;
                                if (!purchaseToBeUpdated.h()) {
                                    log("getPurchasesChangeSubs not Acknowledged");
                                } else if (purchaseToBeUpdated.d() != 1) {
                                    log("getPurchasesChangeSubs not PURCHASED");
                                } else if (!TextUtils.isEmpty(purchaseToBeUpdated.g()) && !purchaseToBeUpdated.g().equals(skuDetail.b())) {
                                    //check ugid和uid是否一致
                                    boolean    equalsUIDAndOrderUID = false;
                                    try {
                                        JSONObject object = new JSONObject(purchaseToBeUpdated.c());
                                        String     uid1;
                                        try {
                                            uid1 = object.getString("obfuscatedAccountId");
                                            log("obfuscatedAccountId = " + uid1 + " userId = " + uid);
                                            if (!TextUtils.isEmpty(uid1) && uid1.equalsIgnoreCase(uid)) {
                                                equalsUIDAndOrderUID = true;
                                            }
                                        } catch (Exception e) {
                                            log(e.getMessage());
                                        }
                                        // Older purchases carry the user id in the developer payload
                                        if (!equalsUIDAndOrderUID) {
                                            try {
                                                String old_developerPayload = object.getString("developerPayload");
                                                if (!TextUtils.isEmpty(old_developerPayload)) {
                                                    JSONObject obj     = new JSONObject(old_developerPayload);
                                                    String     old_uid = obj.getString("user_id");
                                                    log("old uid = " + old_uid + " old userId = " + uid);
                                                    if (old_uid.equals(uid)) {
                                                        equalsUIDAndOrderUID = true;
                                                    }
                                                }
                                            } catch (Exception e) {
                                                log(e.getMessage());
                                            }
                                        }
                                    } catch (Exception e) {
                                        log(e.getMessage());
                                    }
                                    if (!equalsUIDAndOrderUID) {
                                        log("getPurchasesChangeSubs orderNeedVerify fail");
                                    } else {//验证是否是需要替换的sku
                                        // An empty previousSku lets any purchase of the same
                                        // account be replaced; a set one limits it to the purchase
                                        // whose g() equals it.
                                        if (TextUtils.isEmpty(previousSKu) || previousSKu.equals(purchaseToBeUpdated.g())) {
                                            orderNeedVerify = true;
                                        }
                                    }
                                } else {
                                    log("getPurchasesChangeSubs get same sku");
                                }

                                if (orderNeedVerify) {
                                    //订单需要替换， 指定一个sku
                                    launchBillingFlowForChange(localActivity, skuDetail, uid, profileId, purchaseToBeUpdated.g(), purchaseToBeUpdated.e(), prorationMode);
                                    // Returning stops the scan, so only one purchase is replaced
                                    // and the plain launch after the loop is skipped.
                                    return;
                                }
                            }
                            //没有需要替换的商品
                            launchBillingFlow(localActivity, skuDetail, uid, profileId);
                        });
                    } else {
                        launchBillingFlow(localActivity, productDetails.get(0), requestData.accountId, requestData.profileId);
                    }
                });
            });
        }
    }

    private void launchBillingFlow(final Activity activity, final m mSkuDetail, final String uid, final String pfid) {
        // A plain purchase is the change flow with no previous sku or token, so the replacement
        // fields are never set.
        launchBillingFlowForChange(activity, mSkuDetail, uid, pfid, null, null, 0);
    }

    private void launchBillingFlowForChange(final Activity activity, final m mSkuDetail, final String uid, final String pfid,
                                            final String previousSKu, final String purchaseToken, final int prorationMode) {
        // Wrapped in runWhenConnected again, so if connected has been cleared by then, it connects
        // first.
        runWhenConnected(() -> {
            g.a_2 b = g.e();
            b.a(mSkuDetail);
            // Empty account or profile ids are left out of the params rather than sent as empty
            // strings.
            if (!TextUtils.isEmpty(uid)) b.a(uid);
            if (!TextUtils.isEmpty(pfid)) b.b(pfid);
            // Replacement fields are set only when both previousSKu and purchaseToken are
            // non-empty; otherwise prorationMode is ignored.
            if (!TextUtils.isEmpty(previousSKu) && !TextUtils.isEmpty(purchaseToken)) {
                log("change subs previousSku = " + previousSKu + " purchaseTokenOfOriginalSubscription = " + purchaseToken);
                b.a(previousSKu, purchaseToken);
                b.a(prorationMode);
            }
            if (billingClient == null) {
                log("mBillingClient == null");
                return;
            }
            billingClient.a(activity, b.a());
        });
    }

    @Override
    public void release() {
        if (billingClient != null) {
            try {
                // Reads the client's declared field named zzc by reflection and, if it holds a
                // Handler, removes all of its callbacks and messages; any failure here is printed
                // and teardown continues.
                Field fHandle = billingClient.getClass().getDeclaredField("zzc");
                fHandle.setAccessible(true);
                Object handler = fHandle.get(billingClient);
                if (handler instanceof Handler) ((Handler)handler).removeCallbacksAndMessages(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Nulling the field after billingClient.a() makes later calls log and return instead
            // of using the released client; nothing shown here builds a new one.
            billingClient.a();
            billingClient = null;
        }


    }

    @Override
    public void a(h billingResult, List<k> purchases) {
        // Code 0 with a non-empty list dispatches 0 with the first purchase's data, 1 dispatches
        // 60000, and 7 dispatches 60051. Anything else, including 0 with an empty list, goes
        // through reportError as -1.
        int responseCode = billingResult.b();
        log("onPurchasesUpdate() responseCode: " + responseCode);
        if (responseCode == 0 && !ShareUtil.isListEmpty(purchases)) {
            // Only the first purchase is reported; later entries in the list are ignored.
            k purchase = purchases.get(0);//单次支付用一次更新就行
            Bundle b = new Bundle();
            b.putInt("PAY_PRODUCT_TYPE", productType);
            PayOrderResponse data = new PayOrderResponse();
            com.android.billingclient.api.a_2 ai = purchase.a();
            if (ai != null) {
                String obfuscatedAccountId = ai.a();
                log("onPurchasesUpdate() userId: " + obfuscatedAccountId);
                data.userId = obfuscatedAccountId;
                String obfuscatedProfileId = ai.b();
                log("onPurchasesUpdate() propertyId: " + obfuscatedProfileId);
                data.propertyId = obfuscatedProfileId;
            }
            data.inAppPurchaseData = purchase.c();
            data.inAppDataSignature = purchase.f();
            // Here PAY_GET_PURCHASES_DATA holds a single PayOrderResponse, whereas queryPurchases2
            // stores an ArrayList under the same key.
            b.putSerializable("PAY_GET_PURCHASES_DATA", data);
            dispatchResult(0, b);
        } else if (responseCode == 1) {
            log("User has cancelled Purchase!");
            Bundle b = new Bundle();
            b.putInt("PAY_PRODUCT_TYPE", productType);
            b.putString("PAY_RESULT_ERROR_MESSAGE",
                    "errorCode = " + responseCode + " errorMsg = User has cancelled Purchase!");
            dispatchResult(60000, b);
        } else if (responseCode == 7) {
            log("Failure to purchase since item is already owned");
            Bundle b = new Bundle();
            b.putInt("PAY_PRODUCT_TYPE", productType);
            dispatchResult(60051, b);
        } else {
            reportError(responseCode);
        }
    }

    @Override
    public String getPayName() {
        return "PurchaseHelper-GooglePay";
    }
}
