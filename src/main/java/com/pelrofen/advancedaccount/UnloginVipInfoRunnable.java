/*
 * Fetches membership info for a device with no logged-in user: it sends a request with the device
 * id through the message policy and logs the reply. On ret 0 it stores the reply through
 * updateAdvancedInfo, which keeps it in the device-keyed cache, apart from the logged-in user's
 * record.
 */
package com.pelrofen.advancedaccount;

import android.content.Context;
import android.text.TextUtils;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.data.VipOrAdvancedAccountInfo;
import com.pelrofen.tsapp.service.AbsMessagePolicy;

import org.json.JSONException;
import org.json.JSONObject;

class UnloginVipInfoRunnable implements java.lang.Runnable {
	final Context context;
	final VipAccountManager manager;
	
	UnloginVipInfoRunnable(VipAccountManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}
	
	@Override
	public void run() {
		String deviceId = this.manager.getDeviceId(this.context);
		JSONObject request = new JSONObject();
		
		try {
			// An empty id is left out, so the request then goes out as an empty JSON object.
			if(!TextUtils.isEmpty(deviceId))
				request.put("device_id", deviceId);
		} catch(JSONException e) {
			e.printStackTrace();
		}
		
		VipOrAdvancedAccountInfo info = new VipOrAdvancedAccountInfo(AbsMessagePolicy.sendJsonMsg2("DPSMessage", request, 2646));
		
		try {
			Util.d("VipAccountManager", new StringBuilder().append("Unlogin VipOrAdvancedAccountInfo is:").append(info.toJSONObject().toString()).toString());
		} catch(JSONException e) {
			e.printStackTrace();
		} 
		
		if(info.ret == 0)
			this.manager.updateAdvancedInfo(info);
	}
}
