package com.pelrofen.tianshu;

final class TextAppendRequest extends TianShuAPI.ResponseHandler {
	final StringBuffer buffer;

	TextAppendRequest(StringBuffer appendResult) {
		buffer = appendResult;
	}

	@Override
	public void onResponse(HttpConnection connection, int conn) {
		buffer.append(connection.getHeaderField(""));
	}
}
