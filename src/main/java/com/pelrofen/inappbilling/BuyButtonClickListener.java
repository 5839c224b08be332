/*
 * Click handler for the demo's buy button that requests one fixed product id through the
 * activity's billing manager.
 */
package com.pelrofen.inappbilling;

import android.view.View;

class BuyButtonClickListener implements View.OnClickListener
{
    final ApiDemoActivity activity;
    
    BuyButtonClickListener(ApiDemoActivity act)
    {
        activity = act;
    }
    
    @Override
    public void onClick(View v) 
    {
        String productId = "com.pelrofen.inappbilling.item1";
        // Payload and platform are both passed as null.
        String developerPayload = null;
        String platform = null;
        activity.billingManager.requestPurchase(productId, developerPayload, platform);
    }

}
