/*
 * Message for Type 2 carrying sender and recipient strings, a message id and a read time, all
 * printed with Type.
 */
package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

public class MsgStatusMessage extends BaseMessage {
	public MsgStatusMessage(JSONObject jobj) {
		super(jobj);
	}

	public String From;
	public String To;
	public String Message_ID;
	public long Read_Time;

	@Override
	public String toString() {
		return "MsgStatusMessage [From=" + From + ", To=" + To
				+ ", Message_ID=" + Message_ID + ", Read_Time=" + Read_Time
				+ ", Type=" + Type
				+ "]";
	}

}
