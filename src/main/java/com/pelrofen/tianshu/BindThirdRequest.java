/*
 * Posts a JSON object and turns the reply into a BindThirdResult stored in slot 0 of a
 * caller-supplied array. onConnected writes the body before onResponse reads the reply. onResponse
 * picks the stream by outcome: HTTP 200 parses the normal body, while X-IS-Error-Code 735 or 732
 * parses the error stream. Any other outcome leaves the slot unchanged, and so does a read or
 * parse failure.
 */
package com.pelrofen.tianshu;

import com.pelrofen.tianshu.base.BindThirdResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

final class BindThirdRequest extends TianShuAPI.ResponseHandler {
	final BindThirdResult[] results;
	final JSONObject body;

	BindThirdRequest(JSONObject data, BindThirdResult[] resultsContainer) {
		body = data;
		results = resultsContainer;
	}

	/**
	 * Sends the body as a fixed-length POST. The length comes from the encoded bytes, not from the
	 * string, because a non-ASCII character can take more than one byte in the platform default
	 * charset used by getBytes().
	 */
	@Override
	public void onConnected(HttpConnection connection) throws IOException {
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		byte[] data;
		data = body.toString().getBytes();
		connection.setFixedLengthStreamingMode(data.length);
		OutputStream output = connection.getOutputStream(false);
		output.write(data);
		output.close();
	}

	@Override
	void onResponse(HttpConnection connection, int conn) {
		String responseBody;
		JSONObject jobject;
		InputStream resp;
		// Defaults to 0 when the header is missing, so a non-200 reply without it matches neither
		// error branch and stores nothing.
		int status = connection.getHeaderFieldInt("X-IS-Error-Code", 0);
		if (conn == 200) {
			try {
				resp = connection.getInputStream();
				responseBody = TianShuAPI.readStreamToString(resp);
				jobject = new JSONObject(responseBody);
				results[0] = new BindThirdResult(jobject, conn);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else if (status == 735) {
			try {
				responseBody = TianShuAPI.readStreamToString(connection.getErrorStream());
				jobject = new JSONObject(responseBody);
				// Only the 735 case carries the X-IS-TaskToken header into the result, alongside
				// the parsed body and the error code.
				String taskToken = connection.getHeaderField("X-IS-TaskToken");
				results[0] = new BindThirdResult(jobject, status, taskToken);
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if (status == 732) {
			try {
				responseBody = TianShuAPI.readStreamToString(connection.getErrorStream());
				jobject = new JSONObject(responseBody);
				results[0] = new BindThirdResult(jobject, status);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
