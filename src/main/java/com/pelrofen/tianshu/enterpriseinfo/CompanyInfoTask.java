/*
 * Reads the reply text for the company-name lookup and wraps it in a CompanyInfoResult held in
 * results[0]. On any exception while reading or parsing, a CompanyInfoResult built from -1000 is
 * stored instead, so EnterpriseInfoApi receives an object on failure too.
 */
package com.pelrofen.tianshu.enterpriseinfo;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseApi;

import java.net.HttpURLConnection;

class CompanyInfoTask extends BaseApi.ResponseCallback {
	final EnterpriseInfoApi owner;

	final CompanyInfoResult[] results;
	
	CompanyInfoTask(EnterpriseInfoApi owner, CompanyInfoResult[] results) {
		super();
		this.owner = owner;
		this.results = results;
	}
	
	@Override
	public void handleResponse(HttpURLConnection conn, int responseCode) {
		try {
			String content = owner.readString(conn.getInputStream());
			TianShuAPI.logError("searchByComapnyName content=" + content, null);
			results[0] = new CompanyInfoResult(content);
		} catch (Exception e) {
			e.printStackTrace();
			results[0] = new CompanyInfoResult(-1000);
		}
	}

}
