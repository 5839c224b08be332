/*
 * Message for Type 14 with the same colleague id, file name and upload time fields as the
 * colleague status message, read through getters and printed with Type.
 */
package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

public class CustomerStatusMessage extends BaseMessage {

	public CustomerStatusMessage(JSONObject jobj) {
		super(jobj);

	}

	public long UploadTime;
	public long Colleague_id;
	public String FileName;

	public long getColleagueId() {
		return Colleague_id;
	}

	public String getFileName() {
		return FileName;
	}

	public long getUploadTime() {
		return UploadTime;
	}

	@Override
	public String toString() {
		return "CustomStatusMessage [FileName=" + FileName + ", Colleague_id="
				+ Colleague_id + ", UploadTime=" + UploadTime + ", Type=" + Type
				+ "]";
	}

}
