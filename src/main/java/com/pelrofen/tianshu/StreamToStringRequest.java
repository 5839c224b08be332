/*
 * Only on HTTP 200 reads the body with TianShuAPI.readAndCloseStream into slot 0 of the caller's
 * array; other codes leave it unchanged.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.InputStream;

final class StreamToStringRequest extends TianShuAPI.ResponseHandler {
	final String[] results;

	StreamToStringRequest(String[] resultsContainer) {
		results = resultsContainer;
	}

	@Override
	void onResponse(HttpConnection connection, int responseCode) {
		InputStream input;
		String responseBody;
		if (responseCode == 200) {
			try {
				input = connection.getInputStream();
				// An IOException is printed and leaves the slot unchanged.
				responseBody = TianShuAPI.readAndCloseStream(input);
				results[0] = responseBody;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
