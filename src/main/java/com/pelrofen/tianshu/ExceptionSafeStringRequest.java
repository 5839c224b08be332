/*
 * Stores the body read by TianShuAPI.readLines in slot 0 of the caller's array, whatever the
 * status; every exception is silently ignored and the slot left unchanged.
 */
package com.pelrofen.tianshu;

final class ExceptionSafeStringRequest extends TianShuAPI.ResponseHandler {
	final String[] results;

	ExceptionSafeStringRequest(String[] resultsContainer) {
		results = resultsContainer;
	}

	@Override
	public void onResponse(HttpConnection connection, int responseCode) {
		try {
			String responseBody = TianShuAPI.readLines(connection.getInputStream());
			results[0] = responseBody;
		} catch (Exception e1) {
		}
	}
}
