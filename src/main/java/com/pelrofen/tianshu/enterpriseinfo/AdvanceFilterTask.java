/*
 * Reads the whole reply as text and wraps it in an AdvanceSearchFilter stored in results[0] for
 * EnterpriseInfoApi. If reading, logging or construction throws, the slot instead receives an
 * AdvanceSearchFilter built from -1000, so a failed reply still yields an object.
 */
package com.pelrofen.tianshu.enterpriseinfo;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseApi;

import java.net.HttpURLConnection;

class AdvanceFilterTask extends BaseApi.ResponseCallback {
	final EnterpriseInfoApi owner;
	final AdvanceSearchFilter[] results;

	AdvanceFilterTask(EnterpriseInfoApi owner, AdvanceSearchFilter[] results) {
		super();
		this.owner = owner;
		this.results = results;
	}

	@Override
	public void handleResponse(HttpURLConnection conn, int responseCode) {
		try {
			String content = owner.readString(conn.getInputStream());
			TianShuAPI.logError("getAdvanceFilter content=" + content, null);
			results[0] = new AdvanceSearchFilter(content);
		} catch(Exception se) {
			se.printStackTrace();
			results[0] = new AdvanceSearchFilter(-1000);
		}
	}
}
