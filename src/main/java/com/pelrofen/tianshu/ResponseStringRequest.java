/*
 * Stores the whole response body, read with TianShuAPI.readStreamToString, in slot 0 of the
 * caller's array for any status; an IOException leaves it unchanged.
 */
package com.pelrofen.tianshu;

import java.io.IOException;

final class ResponseStringRequest extends TianShuAPI.ResponseHandler {
	final String[] results;

	ResponseStringRequest(String[] resultsContainer) {
		results = resultsContainer;
	}

	@Override
	void onResponse(HttpConnection connection, int conn) {
		try {
			results[0] = TianShuAPI.readStreamToString(connection.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
