/*
 * Reads the whole response body with TianShuAPI.readLines into slot 0 of the caller's array,
 * whatever the status code; on an IOException the slot stays unchanged.
 */
package com.pelrofen.tianshu;

import java.io.IOException;

final class DecodeStringRequest extends TianShuAPI.ResponseHandler {
	final String[] results;

	DecodeStringRequest(String[] result) {
		results = result;
	}

	@Override
	void onResponse(HttpConnection connection, int response) {
		String responseBody;
		try {
			responseBody = TianShuAPI.readLines(connection.getInputStream());
			results[0] = responseBody;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
