/*
 * Builds a MyReleventIndustry from the JSON reply into slot 0 through JsonBeanResponse, which logs
 * a bad reply and leaves the slot unchanged.
 */
package com.pelrofen.tianshu;

import com.pelrofen.camcard.data.MyReleventIndustry;

import org.json.JSONObject;

final class RelevantIndustryResponse extends JsonBeanResponse<MyReleventIndustry> {
	RelevantIndustryResponse(MyReleventIndustry[] results) {
		super(results);
	}

	@Override
	MyReleventIndustry build(JSONObject json) {
		return new MyReleventIndustry(json);
	}
}
