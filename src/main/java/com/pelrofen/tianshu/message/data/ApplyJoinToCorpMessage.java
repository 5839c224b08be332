/*
 * BaseMessage.parseInternal builds this for Type 33; it holds an int Requests and an Operator
 * string, and toString prints both.
 */
package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

public class ApplyJoinToCorpMessage extends BaseMessage {
	public ApplyJoinToCorpMessage(JSONObject jobj) {
		super(jobj);
	}

	public int Requests;

	public String Operator;

	@Override
	public String toString() {
		return "[ApplyJoinToCorpMessage Requests=" + Requests + ", Operator="
				+ Operator + "]";
	}
}
