/*
 * Notification with a sender, recipient, title and body, either parsed from JSON for Type 1 or
 * built locally from the four strings.
 */
package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

public class NotifyMessage extends BaseMessage {
	public String From;
	public String To;
	public String Title;
	public String Body;

	public NotifyMessage(JSONObject jobj) {
		super(jobj);

	}

	public NotifyMessage(String From, String To, String Title, String Body) {
		// 避免解析
		super(null);
		// The base constructor received null, so Type is set here explicitly to 1.
		this.Type = BaseMessage.TYPE_NOTIFY;
		this.From = From;
		this.To = To;
		this.Title = Title;
		this.Body = Body;
	}

	@Override
	public String toString() {
		return "NotifyMessage [From=" + From + ", To=" + To + ", Title="
				+ Title + ", Body=" + Body + ", Type=" + Type + "]";
	}
}
