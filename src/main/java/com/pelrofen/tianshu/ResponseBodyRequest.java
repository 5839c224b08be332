/*
 * Reads the full response body with TianShuAPI.readStreamToString into slot 0 of the caller's
 * array for any status. An IOException is printed, and the slot stays unchanged.
 */
package com.pelrofen.tianshu;

import java.io.IOException;

final class ResponseBodyRequest extends TianShuAPI.ResponseHandler {
	final String[] results;

	ResponseBodyRequest(String[] resultsContainer) {
		results = resultsContainer;
	}

	@Override
	void onResponse(HttpConnection connection, int responseCode) {
		try {
			String responseBody = TianShuAPI.readStreamToString(connection.getInputStream());
			results[0] = responseBody;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
