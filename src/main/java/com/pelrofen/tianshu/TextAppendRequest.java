/*
 * Appends the response body to the caller's StringBuffer whatever the status code; on an
 * IOException nothing is appended.
 */
package com.pelrofen.tianshu;

import java.io.IOException;

final class TextAppendRequest extends TianShuAPI.ResponseHandler {
	final StringBuffer buffer;

	TextAppendRequest(StringBuffer appendResult) {
		buffer = appendResult;
	}

	@Override
	public void onResponse(HttpConnection connection, int conn) {
		try {
			buffer.append(TianShuAPI.readStreamToString(connection.getInputStream()));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
