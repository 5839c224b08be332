/*
 * Writes the options as a UTF-8 line ending in CRLF, followed by the raw card bytes. It then
 * copies the JSON reply's fields into the caller's FeatureResult. The caller reads both result and
 * status after the call, because neither is returned.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Posts the options line and the card data to BCR_Feature; a reply with a vCard fills result
 * and sets status[0] to 1.
 */
final class FeatureQueryTask extends TianShuAPI.ResponseHandler {
	final TianShuAPI.FeatureResult result;
	/**
	 * Only slot 0 is used. It stays untouched when the reply has no vcf or cannot be parsed.
	 */
	final int[] status;
	final String options;
	final byte[] data;

	FeatureQueryTask(TianShuAPI.FeatureResult result, int[] status, String options, byte[] data) {
		this.result = result;
		this.status = status;
		this.options = options;
		this.data = data;
	}

	@Override
	void onConnected(HttpConnection hc) throws IOException {
		hc.setDoOutput(true);
		hc.setRequestMethod("POST");
		OutputStream os = hc.getOutputStream(false);
		if (options != null) {
			os.write(options.getBytes("UTF-8"));
			os.write("\r\n".getBytes());
		}
		if (data != null) {
			os.write(data);
		}
		os.flush();
		os.close();
	}

	@Override
	void onResponse(HttpConnection hc, int rspCode) {
		try {
			JSONObject json = new JSONObject(TianShuAPI.readStreamToString(hc.getInputStream()));
			// With a null fallback, a missing key leaves the field null. The timestamp falls back
			// to 0 instead.
			result.vcf = json.optString("vcf", null);
			result.hcid = json.optString("hcid", null);
			result.hcUserId = json.optString("user_id", null);
			result.timestamp = json.optLong("timestamp", 0);
			result.themeid = json.optString("themeid", null);
			result.template = json.optString("template", null);
			result.hcdata = json.optString("hcdata", null);
			// The other fields are copied whatever the vcf holds, but only a non-empty vcf sets
			// status[0] to 1.
			if (result.vcf != null && result.vcf.length() > 0) {
				status[0] = 1;
			}
		} catch (Exception e) {
			// Any failure, including a body that is not JSON, is only logged. The caller sees it
			// as status[0] left unchanged.
			TianShuAPI.logError("queryFeature", e);
		}
	}
}
