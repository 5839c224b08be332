/*
 * Posts the given text as the request body and ignores the reply.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.OutputStream;

final class NonEmptyTextPostRequest extends TianShuAPI.ResponseHandler {
	final String text;

	NonEmptyTextPostRequest(String textData) {
		text = textData;
	}

	@Override
	void onConnected(HttpConnection connection) throws IOException {
		// Null or whitespace-only text writes nothing: the method and output are not set here at
		// all. Text such as "  a " is sent in full, untrimmed.
		if (text != null && text.trim().length() > 0) {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			byte[] data = text.getBytes();
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream output = connection.getOutputStream(false);
			output.write(data);
			output.flush();
			output.close();
		}
	}

	@Override
	void onResponse(HttpConnection connection, int responseCode) {
	}
}
