package com.pelrofen.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Base for billing callbacks. It holds the activity that billing UI intents are launched from.
 */
public abstract class PurchaseListener
{
    /** The start intent sender parameter types. */
    private final static Class[] startIntentSenderArgs = new Class[] {
            IntentSender.class, Intent.class, int.class, int.class,
            int.class };
    
    private final Activity activity; 
    
    /**
     * The activity's
     * {@link Activity#startIntentSender(IntentSender, Intent, int, int, int)}
     * method, or null if it could not be looked up.
     */
    private Method startIntentSenderMethod;

    /** The parameters used when invoking startIntentSender. */
    private Object[] args = new Object[5];
    
    public PurchaseListener(Activity activity)
    {
        super();
        this.activity = activity;
        
        try 
        {
            // The method is looked up by reflection, so this class still works where the method is
            // absent. Failure leaves the field null, and startIntent then uses PendingIntent.send.
            startIntentSenderMethod = this.activity.getClass().getMethod("startIntentSender", startIntentSenderArgs);
        } 
        catch (SecurityException e) 
        {
            // Ok, use the old way.
            startIntentSenderMethod = null;
        } 
        catch (NoSuchMethodException e) 
        {
            // Ok, use the old way.
            startIntentSenderMethod = null;
        }
    }

    /**
     * Starts the activity of a pending intent. Uses
     * {@link Activity#startIntentSender} if it is available, otherwise
     * {@link PendingIntent#send()}.
     */
    void startIntent(PendingIntent pendingIntent, Intent intent)
    {
        if (startIntentSenderMethod != null)
        {
            try {
                // The shared args array is overwritten on every call.
                args[0] = pendingIntent.getIntentSender();
                args[1] = intent;
                // flagsMask, flagsValues and extraFlags are all 0, so the fill-in intent's flags
                // are left unchanged.
                args[2] = Integer.valueOf(0);
                args[3] = Integer.valueOf(0);
                args[4] = Integer.valueOf(0);
                // Any failure, including one thrown inside the target method, is logged only. No
                // fallback to send is attempted.
                startIntentSenderMethod.invoke(activity, args);
             } catch (Exception e) {
                Log.e(PurchaseListener.class.getSimpleName(), "error starting activity", e);
             }
        }
        else
        {
            try
            {
                // Request code 0. The fill-in intent is merged into the pending intent.
                pendingIntent.send(activity, 0 /* code */, intent);
            } 
            catch (PendingIntent.CanceledException e) 
            {
                Log.e(PurchaseListener.class.getSimpleName(), "error starting activity", e);
            }
        }
    }

    /**
     * Called with the result of the billing support check.
     * @param supported True if in app billing is supported
     */
    public abstract void onBillingSupported(boolean supported);

    /**
     * Called when a purchase update is processed.
     * @param purchaseState Whether the item was purchased or cancelled
     * @param itemId The ID of the particular item purchased
     * @param purchaseTime The time the purchase took place, in ms since the epoch
     * @param developerPayload The developer provided "payload" data, if any
     * @param purchaseToken The token of the purchase
     */
    public abstract void onPurchaseStateChange2(Consts.PurchaseState purchaseState, final String itemId, long purchaseTime, String developerPayload, final String purchaseToken);

    /**
     * Receives the server's signature check result through ResponseHandler.notifyCheckSignResult.
     */
    public abstract void onCheckSignResult(String resultCode, String resultInfo);

    /**
     * Called when a purchase request is answered.
     * @param request The purchase request
     * @param responseCode Whether the purchase was accepted, rejected, or another result
     */
    public abstract void onRequestPurchaseResponse2(BillingService.PurchaseRequest request, Consts.ResponseCode responseCode);
}
