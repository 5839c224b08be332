/*
 * Dispatches purchase screen messages by their what code. 1 shows loading, 2 and 6 hide it, 3
 * returns RESULT_OK (-1) and finishes, 4 sets up the products, 7 reports that loading them failed,
 * and 5 offers a retry after a failed purchase. Every message, known or not, is reported as
 * handled.
 */
package com.pelrofen.camcard.findcompany;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.inappbilling.v3.Purchase;

import app.util.AppUtils;

class PurchaseMessageHandler implements Handler.Callback
{
	final PurchaseActivity activity;
	
	PurchaseMessageHandler(PurchaseActivity activity){
		this.activity = activity;
	}
	 @Override
	 public boolean handleMessage(Message msg)
	    {
	      switch (msg.what)
	      {
	      default:
	        return true;
	      case 1: 
	    	  this.activity.showLoading();
	    	  return true;
	      case 2: 
	    	  this.activity.hideLoading();
	    	  return true;
	      case 6: 
	    	  this.activity.hideLoading();
	    	  return true;
	      case 3: 
	    	  this.activity.setResult(-1);
	          this.activity.finish();
	          return true;
	      case 4: 
	    	  // Items with price 0 are taken out of the list and shown in the separate free row;
	    	  // with several free items, the last one's name and listener are the ones left in
	    	  // that row.
	    	  int size = activity.items.size();
	          // An empty list skips everything here, including hiding the loading view and the
	          // inventory query.
	          if(size>0){
	              for(int index = 0 ; index < size ; index++){
	                  PurchaseActivity.PurchaseItem item = activity.items.get(index);
	                  if(item.price == 0){
	                      activity.findViewById(R.id.rl_purchase_free).setVisibility(View.VISIBLE);
	                      ((TextView)(activity.findViewById(R.id.tv_free))).setText(item.name);
	                      ((Button)activity.findViewById(R.id.bt_free)).setOnClickListener(new FreePurchaseClickListener(this));
	                      // Removing shifts later items down, so index and size drop by one to
	                      // check the same slot again. For [paid, free, paid] the free item at 1
	                      // is removed, and the next pass checks the former third item at index 1
	                      // with size 2.
	                      activity.items.remove(index);
	                      index--;
	                      size--;
	                  }
	              }
	              activity.adapter.notifyDataSetChanged();
	              activity.handler.sendEmptyMessage(2);
	              if(activity.iabReady){
	                  activity.iabHelper.queryInventoryAsync(activity.purchaseFinishedListener);
	              }
	          }
	         return true;
	      case 7: 
	          Toast.makeText(this.activity.getBaseContext(), R.string.c_tips_load_product_failed, Toast.LENGTH_SHORT).show();
	         return true;
	      case 5: 
	          // The restoring flag stops a second failure message from opening another dialog
	          // until the cancel button clears the flag.
	          if(!activity.restoring){
	              this.activity.restoring = true;
	              final Purchase oldPurchase = (Purchase)msg.obj;
	              androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
	              builder.setTitle(R.string.dlg_title)
	              .setMessage(R.string.c_tips_purchase_failed)
	              .setNegativeButton(R.string.cancle_button, new PurchaseFailCancelListener(PurchaseMessageHandler.this));
	              AppUtils.showDialogPositive(builder, R.string.ok_button, new RetryPurchaseClickListener(PurchaseMessageHandler.this,oldPurchase));
	          }
	         return true;
	      }
	}
}
