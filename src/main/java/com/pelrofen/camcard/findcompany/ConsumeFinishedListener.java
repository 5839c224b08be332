/*
 * Handles the end of an asynchronous consume. A successful consume hands the purchase to the
 * activity's uploadPurchase, and a failed one is only logged.
 */
package com.pelrofen.camcard.findcompany;

import com.pelrofen.camcard.Util;
import com.pelrofen.inappbilling.v3.IabHelper;
import com.pelrofen.inappbilling.v3.IabResult;
import com.pelrofen.inappbilling.v3.Purchase;

import app.util.AppUtils;

class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener
{
	final PurchaseActivity activity;
	ConsumeFinishedListener(PurchaseActivity activity){
		this.activity = activity;
	}
	
	 @Override
	 public void onConsumeFinished(Purchase paramAnonymousPurchase, IabResult paramAnonymousIabResult)
	    {
	      Util.d("PurchaseActivity", "Consumption finished. Purchase: " + paramAnonymousPurchase + ", result: " + paramAnonymousIabResult);
	      // The result is dropped when the activity's helper is null, so neither the upload nor
	      // the error log happens.
	      if (activity.iabHelper == null)
	        return;
	      if (paramAnonymousIabResult.isSuccess())
	      {
	    	  this.activity.uploadPurchase(paramAnonymousPurchase);
	          return;
	      }
	      AppUtils.logBuilder(AppUtils.newBuilderOf("Error while consuming: "), String.valueOf(paramAnonymousIabResult), "PurchaseActivity");
	    }
}
