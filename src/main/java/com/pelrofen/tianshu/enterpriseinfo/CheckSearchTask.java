/*
 * Turns the reply body into a CheckSearchResult in results[0] after logging the raw text. Any
 * exception during the read or construction is printed, and a CheckSearchResult built from -1000
 * is stored in its place, so the caller gets an object rather than null.
 */
package com.pelrofen.tianshu.enterpriseinfo;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseApi;

import java.net.HttpURLConnection;

class CheckSearchTask extends BaseApi.ResponseCallback {
	final EnterpriseInfoApi owner;

	final CheckSearchResult[] results;
	
	CheckSearchTask(EnterpriseInfoApi owner, CheckSearchResult[] results) {
		super();
		this.owner = owner;
		this.results = results;
	}
	
	@Override
	public void handleResponse(HttpURLConnection conn, int responseCode) {
		try {
			String content = owner.readString(conn.getInputStream());
			TianShuAPI.logError("checkSearch content=" + content, null);
			results[0] = new CheckSearchResult(content);
		} catch(Exception se) {
			se.printStackTrace();
			results[0] = new CheckSearchResult(-1000);
		}
	}
}
