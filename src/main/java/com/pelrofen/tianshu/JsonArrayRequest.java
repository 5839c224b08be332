/*
 * Posts a JSON array and parses the reply body, read whatever the status code, as a JSON array
 * into slot 0 of the caller's array. A read or parse error is printed and leaves the slot
 * unchanged.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;

final class JsonArrayRequest extends TianShuAPI.ResponseHandler {
	final JSONArray[] results;
	final JSONArray body;

	JsonArrayRequest(JSONArray arr, JSONArray[] resultsContainer) {
		body = arr;
		results = resultsContainer;
	}

	@Override
	public void onConnected(HttpConnection connection) throws IOException {
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		byte[] data;
		// getBytes() uses the platform default charset, and the fixed streaming length is this
		// byte count rather than the string length.
		data = body.toString().getBytes();
		connection.setFixedLengthStreamingMode(data.length);
		OutputStream output = connection.getOutputStream(false);
		output.write(data);
		output.close();
	}

	@Override
	void onResponse(HttpConnection connection, int responseCode) {
		InputStream input;
		String responseBody;
		JSONArray jsonArray;
		try {
			input = connection.getInputStream();
			responseBody = TianShuAPI.readStreamToString(input);
			jsonArray = new JSONArray(responseBody);
			results[0] = jsonArray;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
}
