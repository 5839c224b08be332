/*
 * Lets the JsonBeanResponse base turn each JSON object of the reply into a BossInfo.
 */
package com.pelrofen.tianshu;

import com.pelrofen.camcard.data.BossInfo;

import org.json.JSONObject;

final class BossInfoResponse extends JsonBeanResponse<BossInfo> {
	BossInfoResponse(BossInfo[] results) {
		super(results);
	}

	@Override
	BossInfo build(JSONObject json) {
		return new BossInfo(json);
	}
}
