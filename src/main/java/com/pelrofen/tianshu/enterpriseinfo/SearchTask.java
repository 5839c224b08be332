/*
 * Sends the search parameters as a POST body when there are any, then wraps the reply text in a
 * SearchResult stored in results[0]. A failed read or parse stores a SearchResult built from -1000
 * instead, so the caller never receives an empty slot from handleResponse.
 */
package com.pelrofen.tianshu.enterpriseinfo;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseApi;

import java.net.HttpURLConnection;

class SearchTask extends BaseApi.ResponseCallback {
	final EnterpriseInfoApi owner;
	final SearchResult[] results;
	final String postParams;
	
	SearchTask(EnterpriseInfoApi owner, SearchResult[] results, String postParams) {
		super();
		this.owner = owner;
		this.results = results;
		this.postParams = postParams;
	}

	/**
	 * With empty parameters nothing is written, and the connection keeps whatever method it
	 * already had.
	 */
	@Override
	public void prepareRequest(HttpURLConnection conn) {
		// only POST when there are parameters to send
		if(!owner.isEmpty(postParams)) {
			try {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				byte[] data = postParams.getBytes();
				// Fixed-length mode must be set before getOutputStream opens the connection, so
				// that the request carries the exact body length of the encoded bytes.
				conn.setFixedLengthStreamingMode(data.length);
				
				conn.getOutputStream().write(data);
				
				TianShuAPI.logError("getSearchResult post params= " + postParams, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void handleResponse(HttpURLConnection conn, int responseCode) {
		try {
			String content = owner.readString(conn.getInputStream());
			TianShuAPI.logWarn("fuzzySearch content=" + content);
			results[0] = new SearchResult(content);
		} catch(Exception se) {
			se.printStackTrace();
			results[0] = new SearchResult(-1000);
		}
	}
}
