/*
 * Fetches the reply body, logs it, and wraps it in a HotKeywordResult held in results[0]. Any
 * failure is printed and replaced by a HotKeywordResult built from -1000, so EnterpriseInfoApi
 * reads a result object even when the reply is unusable.
 */
package com.pelrofen.tianshu.enterpriseinfo;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseApi;

import java.net.HttpURLConnection;

class HotKeywordTask extends BaseApi.ResponseCallback {
	final EnterpriseInfoApi owner;

	final HotKeywordResult[] results;

	HotKeywordTask(EnterpriseInfoApi owner, HotKeywordResult[] results) {
		super();
		this.owner = owner;
		this.results = results;
	}

	@Override
	public void handleResponse(HttpURLConnection conn, int responseCode) {
		try {
			String content = owner.readString(conn.getInputStream());
			TianShuAPI.logError("getHotKeyword content=" + content, null);
			results[0] = new HotKeywordResult(content);
		} catch(Exception se) {
			se.printStackTrace();
			results[0] = new HotKeywordResult(-1000);
		}
	}
}
