/*
 * Logs the reply text and converts it into a FuzzySearchResult placed in the caller's one-element
 * array. If the read or construction throws, the exception is printed and a FuzzySearchResult
 * built from -1000 is stored, so the array slot is filled either way.
 */
package com.pelrofen.tianshu.enterpriseinfo;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseApi;

import java.net.HttpURLConnection;

class FuzzySearchTask extends BaseApi.ResponseCallback {
	final EnterpriseInfoApi owner;
	final FuzzySearchResult[] results;
	
	FuzzySearchTask(EnterpriseInfoApi owner, FuzzySearchResult[] results) {
		super();
		this.owner = owner;
		this.results = results;
	}

	@Override
	public void handleResponse(HttpURLConnection conn, int responseCode) {
		try {
			String content = owner.readString(conn.getInputStream());
			TianShuAPI.logError("autoComplete content=" + content, null);
			results[0] = new FuzzySearchResult(content);
		} catch(Exception se) {
			se.printStackTrace();
			results[0] = new FuzzySearchResult(-1000);
		}
	}
}
