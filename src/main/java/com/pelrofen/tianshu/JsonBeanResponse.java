package com.pelrofen.tianshu;

import org.json.JSONObject;

/** Reads the JSON reply into a bean built by the subclass, stored in slot 0; a bad reply leaves it null. */
abstract class JsonBeanResponse<T> extends TianShuAPI.ResponseHandler {
	final T[] results;

	JsonBeanResponse(T[] results) {
		this.results = results;
	}

	abstract T build(JSONObject json);

	@Override
	void onResponse(HttpConnection connection, int responseCode) {
		try {
			String content = TianShuAPI.readStreamToString(connection.getInputStream());
			results[0] = build(new JSONObject(content));
		} catch (Exception e) {
			TianShuAPI.logError("json reply", e);
		}
	}
}
