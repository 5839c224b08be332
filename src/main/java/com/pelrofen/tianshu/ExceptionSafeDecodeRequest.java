/*
 * Reads the response body with TianShuAPI.readLines into slot 0 of the caller's array; any
 * exception is swallowed without logging and leaves the slot unchanged.
 */
package com.pelrofen.tianshu;

final class ExceptionSafeDecodeRequest extends TianShuAPI.ResponseHandler {
	ExceptionSafeDecodeRequest(final String[] resultsContainer) {
		results = resultsContainer;
	}

	final String[] results;

	@Override
	void onResponse(HttpConnection connection, int conn) {
		try {
			String responseBody;
			responseBody = TianShuAPI.readLines(connection.getInputStream());
			results[0] = responseBody;
		} catch (Exception e) {
		}
	}
}
