/*
 * Logs the reply body and wraps it in an OnlineSearchResult stored in the one-element results
 * array. When the read or construction throws, the stack trace is printed and an
 * OnlineSearchResult built from -1000 is stored, so the slot is filled on failure as well.
 */
package com.pelrofen.tianshu.enterpriseinfo;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseApi;

import java.net.HttpURLConnection;

class OnlineSearchTask extends BaseApi.ResponseCallback {
	final EnterpriseInfoApi owner;
	final OnlineSearchResult[] results;
	
	OnlineSearchTask(EnterpriseInfoApi owner, OnlineSearchResult[] results) {
		super();
		this.owner = owner;
		this.results = results;
	}

	@Override
	public void handleResponse(HttpURLConnection conn, int responseCode) {
		try {
			String content = owner.readString(conn.getInputStream());
			TianShuAPI.logError("onlineSearch content=" + content, null);
			results[0] = new OnlineSearchResult(content);
		} catch(Exception se) {
			se.printStackTrace();
			results[0] = new OnlineSearchResult(-1000);
		}
	}
}
