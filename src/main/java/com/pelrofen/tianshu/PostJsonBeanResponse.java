package com.pelrofen.tianshu;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;

/** Posts a UTF-8 body (none when null) and reads the JSON reply into a bean, as JsonBeanResponse does. */
final class PostJsonBeanResponse<T> extends JsonBeanResponse<T> {

	interface Builder<T> {
		T build(JSONObject json);
	}

	final String body;
	final Builder<T> builder;

	PostJsonBeanResponse(T[] results, String body, Builder<T> builder) {
		super(results);
		this.body = body;
		this.builder = builder;
	}

	@Override
	T build(JSONObject json) {
		return builder.build(json);
	}

	@Override
	void onConnected(HttpConnection conn) throws IOException {
		if (body == null) {
			return;
		}
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		byte[] data = body.getBytes("UTF-8");
		conn.setFixedLengthStreamingMode(data.length);
		OutputStream os = conn.getOutputStream(false);
		os.write(data);
		os.flush();
		os.close();
	}
}
