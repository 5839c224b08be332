package com.pelrofen.camcard.cardexchange.data;

import org.json.JSONObject;

/** Reply to a start-exchange request (3000): its ret and err. */
public class ExchangeStartResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	public ExchangeStartResult(JSONObject request) {
		super(request);
	}
}
