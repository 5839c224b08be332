/*
 * Copies the response body into a caller-supplied OutputStream and, when the X-IS-Initial-DPS
 * header is present, saves it in slot 0 of the caller's array.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class StreamCopyRequest extends TianShuAPI.ResponseHandler {
	final String[] results;
	final OutputStream output;

	StreamCopyRequest(String[] dpsContainer, OutputStream passingOutput) {
		results = dpsContainer;
		output = passingOutput;
	}

	@Override
	void onResponse(HttpConnection connection, int conn) {
		try {
			String dps = connection.getHeaderField("X-IS-Initial-DPS");
			if (dps != null) {
				results[0] = dps;
			}
			InputStream input = connection.getInputStream();
			OutputStream copyTo = output;
			// Each pass writes only the bytes actually read, so a short last chunk adds nothing
			// extra. The loop ends when read returns -1.
			byte[] buffer = new byte[1024];
			int bytes;
			while ((bytes = input.read(buffer)) != -1) {
				copyTo.write(buffer, 0, bytes);
			}
			// The caller's stream is closed here too, so it cannot take more data afterwards.
			input.close();
			copyTo.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
