package com.pelrofen.inappbilling;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

/**
 * Passes billing results on to the currently registered listener.
 */
public class ResponseHandler 
{
    // The listener of the activity that is active
    private static PurchaseListener listener;
    
    /**
     * Registers the listener that monitors the purchase process.
     * @param obs The listener to register
     */
    public static synchronized void registerListener(PurchaseListener obs)
    {
        // Only one listener is held at a time, so a later registration replaces the earlier one.
        listener = obs;
    }

    public static synchronized void clearListener()
    {
        // After this, notifications are dropped until another listener registers.
        listener = null;
    }
    

    /**
     * Notifies the listener whether in-app billing is supported
     * @param supported True if in app billing is supported
     */
    public static void notifyBillingSupported(boolean supported)
    {
        // The field is read once into a local, so a clear between the check and the call cannot
        // cause a null dereference. The notify methods are not synchronized.
        PurchaseListener current = listener;
        if (current != null)
            current.onBillingSupported(supported);
    }

    /**
     * Forwards an intent to the currently active listener.
     * @param pi The intent
     * @param fillIn
     */
    public static void forwardIntent(PendingIntent pi, final Intent fillIn) 
    {
        PurchaseListener current = listener;
        if (current == null)
        {
            // With no UI, the pending intent is neither launched nor queued, so it is lost.
            Log.d(ResponseHandler.class.getSimpleName(), "UI is not running");
        }
        else
        {
            // The intent is launched from the listener's activity.
            current.startIntent(pi, fillIn);
        }
    }
    /**
     * Notifies the listener that an in-app purchase state is changing.
     * @param purchaseState The new purchase state
     * @param itemId The ID of the item
     * @param purchaseTime The time of the purchase
     * @param developerPayload The developer provided "payload" data, if any
     * @param purchaseToken The token of the purchase
     */
    public static void notifyPurchaseStateChange(Consts.PurchaseState purchaseState, final String itemId, long purchaseTime, String developerPayload, final String purchaseToken)
    {
        PurchaseListener current = listener;
        if (current != null)
        {
            current.onPurchaseStateChange2(purchaseState, itemId, purchaseTime, developerPayload, purchaseToken);
        }
    }
    
    public static void notifyCheckSignResult(String resultCode, String resultInfo)
    {
        if (listener != null)
        {
        	Log.d(ResponseHandler.class.getSimpleName(), "checkSignByServer  listener is not null");
            listener.onCheckSignResult(resultCode, resultInfo);
        }
        else
        	Log.d(ResponseHandler.class.getSimpleName(), "checkSignByServer  listener is null");
    }
    
    /**
     * Notifies the listener that an in-app purchase has been attempted
     * @param request The purchase request
     * @param responseCode The response code (success or failure)
     */
    public static void notifyRequestPurchaseResponse(BillingService.PurchaseRequest request, Consts.ResponseCode responseCode) 
    {
        PurchaseListener current = listener;
        if (current != null)
        {
            current.onRequestPurchaseResponse2(request, responseCode);
        }
    }
    
    public static boolean hasListener()
    {
        // This is an unsynchronized snapshot, and the answer may change right after it returns.
        return (listener != null);
    }
}
