/*
 * Message for Type 10 carrying an FD_CID string and a long Time, read through getters and printed
 * together with Type.
 */
package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

public class HyperCardUpdateMessage extends BaseMessage {

	public HyperCardUpdateMessage(JSONObject jobj) {
		super(jobj);
	}

	public String FD_CID;
	public long Time;

	public String getFD_CID() {
		return FD_CID;
	}

	public long getTime() {
		return Time;
	}

	@Override
	public String toString() {
		return "HyperCardUpdateMessage [FD_CID=" + FD_CID + ", Time=" + Time
				+ ", Type=" + Type + "]";
	}

}
