/*
 * Verifies a completed purchase with the server on a worker thread. It shows a progress dialog on
 * the UI thread, sends the signed receipt with the user and client ids, and treats the purchase as
 * upgraded only when the reply's ret is "0". On success it consumes the pending purchase, and in
 * every case it hands the outcome to VipUpgradeResultRunnable on the UI thread.
 */
package com.pelrofen.advancedaccount;

import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.webview.WebViewUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class VipPurchaseVerifyRunnable implements java.lang.Runnable {
	final GooglePayActivity.BillingSession holder;
	final String productId;
	final String signature;
	final String signedData;
	
	VipPurchaseVerifyRunnable(GooglePayActivity.BillingSession holder, String signature, String signedData, String productId) {
		this.holder = holder;
		this.signature = signature;
		this.signedData = signedData;
		this.productId = productId;
	}
	
	@Override
	public void run() {
		this.holder.outer.runOnUiThread(new ShowProgressTask(this));
		JSONObject body = new JSONObject();
		
		try {
			// Native billing sends the device id from VipAccountManager as user_id; otherwise it
			// sends the logged-in user id from the application.
			if(this.holder.outer.nativeGooglePay)
				body.put("user_id", VipAccountManager.getInstance(this.holder.outer).getDeviceId(this.holder.outer));
			else
				body.put("user_id", ((BcrApplication) this.holder.outer.getApplication()).getUserId(this.holder.outer));
			
			body.put("client_app", ((BcrApplication) this.holder.outer.getApplication()).getClientAppId());
			body.put("property", "cc_adv");
			body.put("sign", this.signature);
			body.put("receipt", this.signedData);
		} catch(JSONException e) {
			e.printStackTrace();
		} 
		
		// A fresh random UUID is made each run and sent as its MD5 hex for the sequence id. The
		// signature covers the same body string that is sent.
		String seqId = UUID.randomUUID().toString();
		String sign = TianShuAPI.signBody(body.toString());
		String seqIdMd5 = TianShuAPI.md5Hex(seqId);
		
		String response = null;
		try {
			response = TianShuAPI.payByGooglePlay(TianShuAPI.md5Hex(seqId), sign, body.toString());
			Util.d("GooglePayActivity", new StringBuilder().append("pay/googleplay?sign= ").append(sign).append("  seqid(MD5）=").append(seqIdMd5).append("  result:").append(response).append(" body = ").append(body.toString()).toString());
		} catch(TianShuException e) {
			e.printStackTrace();
		}
		
		boolean success = false;
		if(!TextUtils.isEmpty(response)) {
			try {
				JSONObject json = new JSONObject(response);
				// optString turns a numeric 0 into "0", so an int or a string zero both count as
				// success; a missing ret gives an empty string and fails.
				success = TextUtils.equals("0", json.optString("ret"));
			} catch(JSONException e) {
				e.printStackTrace();
			}
		} 
		
		// Consumes only after the server confirms, so a failed verification leaves the purchase
		// unconsumed.
		if(success)
			this.holder.outer.purchaseStrategy.consumePending(this.holder.helper);
		
		// Posted whether or not verification succeeded, so the result handler always gets to close
		// the progress dialog.
		this.holder.outer.runOnUiThread(new VipUpgradeResultRunnable(this, success));
	}
}
