/*
 * Message for Type 8, carrying a bind task's token and integer state plus the card email, all
 * printed with Type by toString.
 */
package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

public class BindCardStatusMessage extends BaseMessage {
	public BindCardStatusMessage(JSONObject jobj) {
		super(jobj);
	}

	public String Task_Token;
	public int Task_State;
	public String Card_Email;

	@Override
	public String toString() {
		return "BindCardStatusMessage [Task_Token=" + Task_Token
				+ ", Task_State=" + Task_State + ", Card_Email=" + Card_Email
				+ ", Type=" + Type + "]";
	}
}
