/*
 * Records whether billing setup succeeded in the activity's iabReady flag, which the purchase
 * click and the inventory query step check before using the helper. A failure also shows a short
 * toast.
 */
package com.pelrofen.camcard.findcompany;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.inappbilling.v3.IabHelper;
import com.pelrofen.inappbilling.v3.IabResult;

class IabSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener
{ 
	final PurchaseActivity activity; 
	
	IabSetupFinishedListener(PurchaseActivity activity){
		this.activity = activity;
	}
	
    @Override
    public void onIabSetupFinished(IabResult paramAnonymousIabResult)
    {
      Util.info("PurchaseActivity", "onIabSetupFinished=" + paramAnonymousIabResult.getResponse() + "  " + paramAnonymousIabResult.getMessage());
      if (paramAnonymousIabResult.isFailure())
      {
        Util.d("PurchaseActivity", "IABHelper Setup Failed");
        Toast.makeText(activity, R.string.c_tips_not_support_googleplay, 0).show();
        // Both branches write the flag, so it always reflects the latest setup result rather than
        // keeping an earlier value.
        activity.iabReady = false;
        return;
      }
      activity.iabReady = true;
    }
}
