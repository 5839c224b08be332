/*
 * Parses the reply body as JSON into a VerifyTokenData in slot 0 of the caller's array, whatever
 * the status code.
 */
package com.pelrofen.tianshu;

import com.pelrofen.tianshu.captcha.VerifyTokenData;

import org.json.JSONObject;

final class VerifyTokenRequest extends TianShuAPI.ResponseHandler {
	final VerifyTokenData[] results;

	VerifyTokenRequest(VerifyTokenData[] verify) {
		results = verify;
	}

	@Override
	public void onResponse(HttpConnection connection, int responseCode) {
		try {
			String responseBody = TianShuAPI.readStreamToString(connection.getInputStream());
			JSONObject json = new JSONObject(responseBody);
			results[0] = new VerifyTokenData(json);
			// The shared user info is cleared only after the result is stored. A read or parse
			// failure skips both steps and prints the trace.
			TianShuAPI.userInfo.clear();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
