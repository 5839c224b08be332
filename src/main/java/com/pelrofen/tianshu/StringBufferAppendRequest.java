package com.pelrofen.tianshu;

final class StringBufferAppendRequest extends TianShuAPI.ResponseHandler {
	final StringBuffer buffer;

	StringBufferAppendRequest(StringBuffer buff) {
		buffer = buff;
	}

	@Override
	public void onResponse(HttpConnection connection, int responseCode) {
		buffer.append(connection.getHeaderField(""));
	}
}
