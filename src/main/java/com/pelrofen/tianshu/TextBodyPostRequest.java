/*
 * Posts the given text as a fixed-length body in the platform default charset and ignores the
 * reply.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.OutputStream;

final class TextBodyPostRequest extends TianShuAPI.ResponseHandler {
	final String text;

	TextBodyPostRequest(String data) {
		text = data;
	}

	@Override
	void onConnected(HttpConnection conn) throws IOException {
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		// text must not be null, since getBytes is called on it without a check.
		byte[] data = text.getBytes();
		conn.setFixedLengthStreamingMode(data.length);
		OutputStream output = conn.getOutputStream(false);
		output.write(data);
		output.flush();
		output.close();
	}

	@Override
	void onResponse(HttpConnection connection, int conn) {
	}
}
