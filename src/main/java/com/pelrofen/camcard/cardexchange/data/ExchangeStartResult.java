package com.pelrofen.camcard.cardexchange.data;

import org.json.JSONObject;

/** Reply to a start-exchange request (3000): its ret and err, and the exchange's token. */
public class ExchangeStartResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	public String exchange_token;

	public ExchangeStartResult(JSONObject request) {
		super(request);
	}
}
