/*
 * Posts payment-success parameters as JSON to the first URL passed to execute, off the UI thread,
 * and reports the outcome to a handler by message code. Code 1 means the reply's ret is 0, code 2
 * means any other ret, and code 3 means there was no reply. Codes 1 and 2 carry the raw reply
 * string in obj.
 */
package com.pelrofen.advancedaccount;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import app.purchase.net.PurchaseNet;

import com.pelrofen.payment.entity.NotifySuccParams;

import org.json.JSONException;
import org.json.JSONObject;

class NotifyPaySuccessTask extends AsyncTask {
	private Handler handler;
	private NotifySuccParams params;
	
	public NotifyPaySuccessTask(Handler handler, NotifySuccParams params) {
		this.handler = handler;
		this.params = params;
	}
	
	@Override
	protected Object doInBackground(Object[] args) {
		String[] urls = (String[]) args;
		
		try {
			String response = PurchaseNet.postJson(urls[0], this.params.toJSONObject().toString());
			if(response == null) {
				Message message = this.handler.obtainMessage(3);
				this.handler.sendMessage(message);
			} else {
				JSONObject json = new JSONObject(response);
				if(json.getInt("ret") == 0) {
					Message successMessage = this.handler.obtainMessage(1);
					successMessage.obj = response;
					this.handler.sendMessage(successMessage);
				} else {
					Message failMessage = this.handler.obtainMessage(2);
					failMessage.obj = response;
					this.handler.sendMessage(failMessage);
				} 
			} 
		} catch(JSONException e) {
			e.printStackTrace();
		} 
		
		return null;
	}
}
