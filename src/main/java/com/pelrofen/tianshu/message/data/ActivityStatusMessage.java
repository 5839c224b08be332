/*
 * Message body carrying a progress id and an upload time, both longs, read through getters and
 * printed with the message Type by toString.
 */
package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

public class ActivityStatusMessage extends BaseMessage {
	public ActivityStatusMessage(JSONObject jobj) {
		super(jobj);
	}

	public long Progress_id;
	public long Upload_time;

	public long getProgressId() {
		return Progress_id;
	}

	public long getUploadTime() {
		return Upload_time;
	}

	@Override
	public String toString() {
		return "ActivityStatusMessage [Progress_id=" + Progress_id
				+ ", Upload_time=" + Upload_time + ", Type=" + Type + "]";
	}

}
