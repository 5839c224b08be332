/*
 * Sends a JSON object as a fixed-length POST body when the connection opens, then parses the JSON
 * reply into a BindThirdResult stored in slot 0 of the caller's array and logs it. The body is
 * written in onConnected and the reply is read in onResponse. A read or JSON error is only printed
 * and leaves slot 0 unchanged.
 */
package com.pelrofen.tianshu;

import com.pelrofen.tianshu.base.BindThirdResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

final class BindThirdCallback extends TianShuAPI.ResponseHandler {

	final JSONObject json;
	final BindThirdResult[] results;

	BindThirdCallback(JSONObject json, BindThirdResult[] results) {
		this.json = json;
		this.results = results;
	}

	@Override
	public void onConnected(HttpConnection hc) throws IOException {
		hc.setDoOutput(true);
		hc.setRequestMethod("POST");

		// getBytes uses the platform default charset, and the length set next is the length of
		// exactly these bytes.
		final byte[] postContent = json.toString().getBytes();
		// The fixed length has to be set before the output stream is opened.
		hc.setFixedLengthStreamingMode(postContent.length);
		OutputStream os = hc.getOutputStream(false);
		os.write(postContent);
		os.close();

	}

	@Override
	void onResponse(HttpConnection hc, int rsCode) {

		InputStream is = null;
		String content;
		try {
			is = hc.getInputStream();

			content = TianShuAPI
					.readStreamToString(is);

			JSONObject json = new JSONObject(content);
			results[0] = new BindThirdResult(json);
			TianShuAPI.logError(results[0].toString(), null);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
