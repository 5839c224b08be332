/*
 * Uploads an image stream as a chunked POST of 10240-byte pieces and puts the trimmed reply text
 * into results[0] for the caller to read after the request.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Posts the image stream and puts the key that the reply body holds into slot 0. */
final class ImageKeyResponse extends TianShuAPI.ResponseHandler {
	final InputStream input;
	/**
	 * Only slot 0 is written, and only when the reply body reads without error.
	 */
	final String[] results;

	ImageKeyResponse(InputStream input, String[] results) {
		this.input = input;
		this.results = results;
	}

	@Override
	void onConnected(HttpConnection connection) throws IOException {
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setChunkedStreamingMode(10240);
		OutputStream os = connection.getOutputStream(false);
		byte[] buffer = new byte[10240];
		int n;
		while ((n = input.read(buffer)) != -1) {
			os.write(buffer, 0, n);
		}
		input.close();
		os.flush();
		os.close();
	}

	@Override
	void onResponse(HttpConnection connection, int responseCode) {
		try {
			// trim removes surrounding whitespace such as a trailing newline. On a read error,
			// results[0] keeps its earlier value.
			results[0] = TianShuAPI.readStreamToString(connection.getInputStream()).trim();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
