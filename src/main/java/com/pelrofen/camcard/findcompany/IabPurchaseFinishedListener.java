/*
 * Receives the outcome of the purchase flow. A failure is logged and shown as a toast, and a
 * success goes straight to an asynchronous consume whose result is delivered to the activity's
 * inventoryListener.
 */
package com.pelrofen.camcard.findcompany;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.inappbilling.v3.IabHelper;
import com.pelrofen.inappbilling.v3.IabResult;
import com.pelrofen.inappbilling.v3.Purchase;

import app.util.AppUtils;

class IabPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener
{
	final PurchaseActivity activity ;
	 IabPurchaseFinishedListener(PurchaseActivity activity){
		 this.activity = activity;
	 }
	 @Override
	 public void onIabPurchaseFinished(IabResult paramIabResult, Purchase paramPurchase)
	    {
	      Util.d("PurchaseActivity", "Purcahse Finished");
	      if (paramIabResult.isFailure())
	      {
	    	  Util.error("PurchaseActivity", AppUtils.newBuilderOf("Purchase Fail ").append(paramIabResult.getMessage()).toString());
	    	  // The literal 1 is Toast.LENGTH_LONG, so this failure message stays up for the
	    	  // longer of the two standard durations.
	    	  Toast.makeText(activity.getApplicationContext(), R.string.hc_show_dialog_title_load_failed, 1).show();
	        return;
	      }
	      activity.iabHelper.consumeAsync(paramPurchase, activity.inventoryListener);
	    }
}
