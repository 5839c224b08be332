/*
 * Runs when the inventory query finishes and consumes each owned purchase that matches one of the
 * activity's listed products, sending every consume result to the activity's inventoryListener. A
 * null helper or a failed query stops it before any consume.
 */
package com.pelrofen.camcard.findcompany;

import com.pelrofen.camcard.Util;
import com.pelrofen.inappbilling.v3.IabHelper;
import com.pelrofen.inappbilling.v3.IabResult;
import com.pelrofen.inappbilling.v3.Inventory;
import com.pelrofen.inappbilling.v3.Purchase;

import app.util.AppUtils;

class InventoryQueryListener implements IabHelper.QueryInventoryFinishedListener
{
	final PurchaseActivity activity ;

	InventoryQueryListener(PurchaseActivity activity){
		this.activity = activity;
	}
	
	 @Override
	 public void onQueryInventoryFinished(IabResult paramAnonymousIabResult, Inventory paramAnonymousInventory)
	    {
	      Util.d("PurchaseActivity", "Query inventory finished.");
	      if (activity.iabHelper == null)
	        return;
	      if (paramAnonymousIabResult.isFailure())
	      {
	    	  AppUtils.logBuilder(AppUtils.newBuilderOf("Failed to query inventory: "), String.valueOf(paramAnonymousIabResult), "PurchaseActivity");
	    	  return ;
	      }
	      Util.d("PurchaseActivity", "Query inventory was successful.");
	      Purchase purchase;
	      // With a null item list nothing is consumed, and a product with no owned purchase yields
	      // null from getPurchase and is skipped.
	      if(activity.items != null){
              for(int i = 0 ; i < activity.items.size(); i++){
                  AppUtils.logBuilder(AppUtils.newBuilderOf("mPurchaseItem.get(i).productId="), activity.items.get(i).productId, "PurchaseActivity");
                  purchase = paramAnonymousInventory.getPurchase(activity.items.get(i).productId);
                  AppUtils.logBuilder(AppUtils.newBuilderOf("purchase="), String.valueOf(purchase), "PurchaseActivity");
                  if(purchase!=null){
                      // Each match starts its own asynchronous consume; with two owned products,
                      // two consumes run and two callbacks arrive.
                      activity.iabHelper.consumeAsync(purchase, activity.inventoryListener);
                  }
              }
          }
	    }
}
