/*
 * Process-wide singleton that forwards calls to one BillingService and to ResponseHandler's static
 * listener slot. getInstance creates it lazily. startBillingService must run before
 * checkBillingSupported or requestPurchase, since both dereference the service field and would
 * otherwise throw a NullPointerException.
 */
package com.pelrofen.inappbilling;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BillingManager 
{
    private static BillingManager instance;
    private BillingService billingService;

    private BillingManager() {
    }

    /**
     * The class lock makes concurrent first calls share a single instance.
     */
    public static BillingManager getInstance() {
        synchronized (BillingManager.class) {
            if (instance == null) {
                instance = new BillingManager();
            }
            return instance;
        }
    }

    public void clearListener()
    {
    	ResponseHandler.clearListener();
    }
    
    public void startBillingService(Context context) 
    {
    	// Each call replaces the previous service reference with a newly constructed object.
    	billingService = new BillingService();
    	billingService.setContext(context);
    }

    public void setPublicKey(String key, Context context) 
    {
    	PublicKeyHolder.publicKey = key;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the key is on disk when this returns.
        prefs.edit().putString("PUBLISH_KEY", key).commit();
    }

    public boolean checkBillingSupported(String quantity) 
    {
        return billingService.checkBillingSupported(quantity);
    }

    public void setListener(PurchaseListener purchaseListener) 
    {
       ResponseHandler.registerListener(purchaseListener);
    }

    public void requestPurchase(String productId, String developerPayload, String platform)
    {
        billingService.requestPurchase(productId, developerPayload, platform);
    }
}
