/*
 * Reads the response body with TianShuAPI.readStreamToString into slot 0 of the caller's array,
 * regardless of status code. On an IOException the trace is printed and the slot keeps its earlier
 * value.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.InputStream;

final class ResponseTextRequest extends TianShuAPI.ResponseHandler {
	final String[] results;

	ResponseTextRequest(String[] resultsContainer) {
		results = resultsContainer;
	}

	@Override
	void onResponse(HttpConnection responseHttpConnection, int responseCode) {
		try {
			InputStream input = responseHttpConnection.getInputStream();
			String responseBody = TianShuAPI.readStreamToString(input);
			results[0] = responseBody;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
