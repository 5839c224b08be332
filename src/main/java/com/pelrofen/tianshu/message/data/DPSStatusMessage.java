/*
 * Message for Type 7 holding a task id string and an integer status, printed with Type by
 * toString.
 */
package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

public class DPSStatusMessage extends BaseMessage {
	public DPSStatusMessage(JSONObject jobj) {
		super(jobj);
	}

	public String Task_ID;
	public int Status;

	@Override
	public String toString() {
		return "DPSStatusMessage [Task_ID=" + Task_ID + ", Status=" + Status
				+ ", Type=" + Type + "]";
	}
}
