/*
 * Reads the reply text into a NavigationBarResult in results[0], without logging it. If anything
 * throws, the exception is printed and a NavigationBarResult built from -1000 takes the slot, so
 * the caller always gets an object.
 */
package com.pelrofen.tianshu.enterpriseinfo;

import com.pelrofen.tianshu.base.BaseApi;

import java.net.HttpURLConnection;

class NavigationBarTask extends BaseApi.ResponseCallback {
	final EnterpriseInfoApi owner;

	final NavigationBarResult[] results;
	
	NavigationBarTask(EnterpriseInfoApi owner, NavigationBarResult[] results) {
		super();
		this.owner = owner;
		this.results = results;
	}
	
	@Override
	public void handleResponse(HttpURLConnection conn, int responseCode) {
		try {
			String content = owner.readString(conn.getInputStream());
			results[0] = new NavigationBarResult(content);
		} catch(Exception se) {
			se.printStackTrace();
			results[0] = new NavigationBarResult(-1000);
		}
	}
}
