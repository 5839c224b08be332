/*
 * Sends the text as a fixed-length POST body and discards the reply.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.OutputStream;

final class TextPostRequest extends TianShuAPI.ResponseHandler {
	final String text;

	TextPostRequest(String theText) {
		text = theText;
	}

	@Override
	void onConnected(HttpConnection connection) throws IOException {
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		// No null check: text must be set, and its default-charset byte count becomes the declared
		// length.
		byte[] data = text.getBytes();
		connection.setFixedLengthStreamingMode(data.length);
		OutputStream output = connection.getOutputStream(false);
		output.write(data);
		output.flush();
		output.close();
	}

	@Override
	void onResponse(HttpConnection connection, int responseCode) {
	}
}
