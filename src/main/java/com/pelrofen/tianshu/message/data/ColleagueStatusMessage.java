/*
 * Message for Type 16 that gives a colleague id, a file name and an upload time through getters;
 * toString prints them with Type.
 */
package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

public class ColleagueStatusMessage extends BaseMessage {

	public ColleagueStatusMessage(JSONObject jobj) {
		super(jobj);

	}

	public String Filename;
	public long UploadTime;
	public long Colleague_id;

	public String getFilename() {
		return Filename;
	}

	public long getColleagueId() {
		return Colleague_id;
	}

	public long getUploadTime() {
		return UploadTime;
	}

	@Override
	public String toString() {
		return "ColleagueStatusMessage [Colleague_id=" + Colleague_id
				+ ", Filename=" + Filename + ", UploadTime=" + UploadTime
				+ ", Type=" + Type + "]";
	}

}
