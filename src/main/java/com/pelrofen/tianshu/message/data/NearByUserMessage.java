/*
 * parseInternal maps Type 19 here; the only payload is the Nearby_userid string, read through its
 * getter and printed after Type by toString.
 */
package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/**
 * 通知有新的附近用户
 */
public class NearByUserMessage extends BaseMessage {

	public String Nearby_userid;

	public NearByUserMessage(JSONObject jobj) {
		super(jobj);
	}

	public String getNearbyUserid() {
		return Nearby_userid;
	}

	@Override
	public String toString() {
		return "BaseMessage [Type=" + Type + ", Nearby_userid=" + Nearby_userid
				+ "]";
	}

}
