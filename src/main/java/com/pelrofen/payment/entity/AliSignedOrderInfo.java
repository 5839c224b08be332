/*
 * Holds a parsed payment-order reply: an integer ret and a nested AliPayParam with pay_param,
 * out_trade_no and notify_token strings, all built from a JSONObject passed to BaseJsonObj; the
 * string constructor parses first and throws JSONException on malformed text.
 */
package com.pelrofen.payment.entity;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONException;
import org.json.JSONObject;

public class AliSignedOrderInfo extends BaseJsonObj {
	
	public int ret;
	public AliPayParam data;
	
	public AliSignedOrderInfo(JSONObject jsonObj) {
		super(jsonObj);
	}

	public AliSignedOrderInfo(String jsonString) throws JSONException {
		super(new JSONObject(jsonString));
	}
	
	/**
	 * Reads through data, so this getter and getNotifyToken throw NullPointerException while data
	 * is null.
	 */
	public String getOutTradeNo() {
	    return data.out_trade_no;
	}
	
	public String getNotifyToken() {
	    return data.notify_token;
	}
	
	public static class AliPayParam extends BaseJsonObj {
		public String pay_param;
		public String out_trade_no;
		public String notify_token;
		
		public AliPayParam(JSONObject jsonObj) {
			super(jsonObj);	
		}
	}
}
