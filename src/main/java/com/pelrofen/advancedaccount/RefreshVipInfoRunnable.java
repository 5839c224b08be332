/*
 * Fetches the logged-in user's membership info on a worker thread started by
 * VipAccountManager.refreshVipInfo and logs it. It stores the info through updateVipInfo only when
 * ret is 0, so a failed reply leaves the previous record in place.
 */
package com.pelrofen.advancedaccount;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.data.VipOrAdvancedAccountInfo;

import org.json.JSONException;

class RefreshVipInfoRunnable implements java.lang.Runnable {
	final VipAccountManager manager;
	
	RefreshVipInfoRunnable(VipAccountManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void run() {
		VipOrAdvancedAccountInfo info = CardServiceApi.fetchVipAccountInfo();
		
		try  {
			Util.d("VipAccountManager", new StringBuilder().append("VipOrAdvancedAccountInfo is:").append(info.toJSONObject().toString()).toString());
		} catch(JSONException e) {
			e.printStackTrace();
		}
		if(info.ret == 0)
			this.manager.updateVipInfo(info);
	}
}
