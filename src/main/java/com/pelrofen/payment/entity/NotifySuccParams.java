package com.pelrofen.payment.entity;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters of the pay-success notification: the payment result JSON, sent on to the server as it
 * came.
 */
public class NotifySuccParams extends BaseJsonObj {

	public NotifySuccParams(JSONObject json) {
		super(json);
	}

	@Override
	public JSONObject toJSONObject() throws JSONException {
		return getObj() != null ? getObj() : super.toJSONObject();
	}
}
