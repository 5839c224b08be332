/*
 * Reads the reply body, logs it, and builds a TianShuAPI.QueriedUserInfo from it as JSON in slot 0
 * of the caller's array.
 */
package com.pelrofen.tianshu;

import org.json.JSONObject;

final class QueryUserInfoRequest extends TianShuAPI.ResponseHandler {
	final TianShuAPI.QueriedUserInfo[] results;

	QueryUserInfoRequest(TianShuAPI.QueriedUserInfo[] resultsContainer) {
		results = resultsContainer;
	}

	@Override
	void onResponse(HttpConnection connection, int responseCode) {
		try {
			String responseBody = TianShuAPI.readLines(connection.getInputStream());
			JSONObject jsonObject = new JSONObject(responseBody);
			// The raw body is logged before the result is built, so it appears even when the
			// QueriedUserInfo constructor throws. Any exception leaves the slot unchanged.
			TianShuAPI.logError(new StringBuilder("query userInfo content=").append(responseBody).toString(), null);
			results[0] = (new TianShuAPI.QueriedUserInfo(jsonObject));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
