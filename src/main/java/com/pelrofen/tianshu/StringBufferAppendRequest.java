/*
 * Appends the whole response body, read with TianShuAPI.readStreamToString, to the caller's
 * StringBuffer for any status; an IOException adds nothing.
 */
package com.pelrofen.tianshu;

import java.io.IOException;

final class StringBufferAppendRequest extends TianShuAPI.ResponseHandler {
	final StringBuffer buffer;

	StringBufferAppendRequest(StringBuffer buff) {
		buffer = buff;
	}

	@Override
	public void onResponse(HttpConnection connection, int responseCode) {
		try {
			buffer.append(TianShuAPI.readStreamToString(connection.getInputStream()));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
