/*
 * Reads a JSON response and stores its eu_auth and privacy_policy strings in TianShuAPI.userInfo,
 * state shared outside this handler.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欧盟验证返回
 */
final class EuVerifyCallback extends TianShuAPI.ResponseHandler {

	@Override
	public void onResponse(HttpConnection hc, int rsCode) {

		InputStream is = null;
		String content;
		try {
			is = hc.getInputStream();
			content = TianShuAPI.readStreamToString(is);
			JSONObject json = new JSONObject(content);
			// getString throws on a missing key: without eu_auth nothing is stored, and without
			// privacy_policy only eu_auth is.
			String auth = json.getString("eu_auth");
			TianShuAPI.userInfo.setEUVerifyResult(auth);

			String policy = json.getString("privacy_policy");
			TianShuAPI.userInfo.setPrivacyPolicyStatus(policy);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
