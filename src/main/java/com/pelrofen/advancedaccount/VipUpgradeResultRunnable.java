/*
 * Shows the outcome of a purchase verification on the UI thread. On success it starts the result
 * display, clears any saved receipt and closes the activity with result 0. On failure it saves the
 * receipt, signature and product id to preferences and shows a dialog that can't be cancelled,
 * with contact and retry buttons.
 */
package com.pelrofen.advancedaccount;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelrofen.BCRLite.R;
import com.pelrofen.log.Logger;

import app.util.AppUtils;

class VipUpgradeResultRunnable implements java.lang.Runnable {
	final VipPurchaseVerifyRunnable task;
	final boolean result;
	
	VipUpgradeResultRunnable(VipPurchaseVerifyRunnable task, boolean result) {
		this.task = task;
		this.result = result;
	}
	
	@Override
	public void run() {
		// Any error while closing the progress dialog is ignored, so the result is still handled.
		try {
			this.task.holder.outer.dismissProgressDialog();
		} catch(Exception e) {
		}
		
		Logger.info("GooglePayActivity", AppUtils.newBuilderOf("result=").append(this.result).toString());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.task.holder.outer);
		if(this.result) {
			// Both branches pass 732; only the flag differs, true for native billing.
			if(this.task.holder.outer.nativeGooglePay) {
				this.task.holder.outer.startDisplayResult(732, true);
			} else {
				this.task.holder.outer.startDisplayResult(732, false);
			} 
			
			// Set only for native billing, where verification sent the device id rather than a
			// user id.
			if(this.task.holder.outer.nativeGooglePay)
				AppUtils.putBooleanPref(prefs, "IF_HAS_UNINHERITED_VIP", true);
			
			// commit writes synchronously, so the saved receipt is gone before the activity
			// finishes.
			prefs.edit().remove("inapp_signature").remove("inapp_signed_data").remove("inapp_product_id").commit();
			this.task.holder.outer.sendResult(this.task.holder.outer.extraData, 0);
			this.task.holder.outer.finish();
		} else {
			// These three values stay saved until a later success removes the same three keys.
			prefs.edit().putString("inapp_signed_data", this.task.signedData).putString("inapp_signature", this.task.signature).putString("inapp_product_id", this.task.productId).commit();
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.task.holder.outer);
			builder.setMessage(this.task.holder.outer.getString(R.string.cc_7_13_5_a_msg_upgrade_vip_fail));
			// The dialog can't be cancelled, so it closes only through one of its two buttons.
			builder.setCancelable(false);
			builder.setNegativeButton(this.task.holder.outer.getString(R.string.cc656_contact_us), new ReportLogClickListener(this));
			builder.setPositiveButton(this.task.holder.outer.getString(R.string.cc_7_13_5_a_btn_repeat_try), new RetryClickListener(this));
			
			// Any error from showing the dialog is only logged, which leaves no dialog on screen.
			try {
				builder.create().show();
			} catch(Exception e) {
				Logger.info("GooglePayActivity", "show update vip fail", e);
			} 
		} 
	}
}
