/*
 * Posts text as UTF-8 with connect and read timeouts of 10000, then reads and closes the reply
 * body into slot 0 of the caller's array, whatever the status.
 */
package com.pelrofen.tianshu;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class TimedPostRequest extends TianShuAPI.ResponseHandler {
	final String[] results;
	final String text;

	TimedPostRequest(String[] resultsContainer, String data) {
		results = resultsContainer;
		text = data;
	}

	@Override
	void onResponse(HttpConnection connection, int conn) {
		try {
			InputStream input = connection.getInputStream();
			String responseBody = TianShuAPI.readAndCloseStream(input);
			results[0] = responseBody;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	void onConnected(HttpConnection connection) throws IOException {
		// Null or empty text skips everything here, including both timeouts; unlike the trimmed
		// check elsewhere, whitespace-only text is still sent.
		if (text != null && text.length() > 0) {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Explicit UTF-8 makes the declared length count encoded bytes: "héllo" is 5
			// characters but 6 bytes.
			byte[] data = text.getBytes("UTF-8");
			connection.setFixedLengthStreamingMode(data.length);
			BufferedOutputStream output = new BufferedOutputStream(connection.getOutputStream(false));
			output.write(data);
			output.flush();
			output.close();
		}
	}
}
