/*
 * Starts a purchase when a product row is tapped, after checking the network and billing
 * readiness. If either check fails, a short toast is shown and nothing else happens.
 */
package com.pelrofen.camcard.findcompany;

import android.view.View;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;

import app.util.AppUtils;

class PurchaseItemClickListener implements View.OnClickListener
{
	final PurchaseActivity activity;
	PurchaseItemClickListener(PurchaseActivity paramPurchaseActivity){
		this.activity = paramPurchaseActivity;
	}
	 @Override
	 public void onClick(View paramView)
	    {
	      try
	      {
	        // The view's tag must hold a PurchaseItem; a wrong tag throws ClassCastException and
	        // ends in the catch below.
	        final PurchaseActivity.PurchaseItem item = (PurchaseActivity.PurchaseItem)paramView.getTag();
	        if (!Util.isNetworkAvailable(activity))
	        {
	          Toast.makeText(activity, R.string.c_global_toast_network_error, 0).show();
	          return;
	        }
	        if (!activity.iabReady)
	        {
	          Toast.makeText(activity, R.string.c_tips_not_support_googleplay, 0).show();
	          return;
	        }
	        // Request code 100 tags this flow's result, and the developer payload is built from
	        // the item's pid by getPayload.
	        this.activity.iabHelper.launchPurchaseFlow(activity, item.productId, 100, activity.mPurchaseFinishedListener, this.activity.getPayload(item.pid));
	        return;
	      }
	      catch (Exception e)
	      {
	    	AppUtils.logException(e, AppUtils.newBuilderOf("error e="), "PurchaseActivity");
	        return;
	      }
	    }
}
