/*
 * BaseMessage.parseInternal builds this for Type 21 to describe a task: its id, assignee, title,
 * related card and card name, plus three long time fields for expiry, revision and operation.
 * toString lists every field but leaves out Type.
 */
package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

public class AssigneeTaskMessage extends BaseMessage {

	public AssigneeTaskMessage(JSONObject jobj) {
		super(jobj);
	}

	public long Task_id;

	public String Assignee;

	public String Title;

	public String Related_card;

	public long Expire_time;

	public long Revision_time;

	public long Operate_time;

	public String Related_card_name;

	@Override
	public String toString() {
		return "AssigneeTaskMessage [Task_id=" + Task_id + ", Assignee="
				+ Assignee + ", Title=" + Title + ", Related_card="
				+ Related_card + ", Expire_time=" + Expire_time
				+ ", Revision_time=" + Revision_time + ", Operate_time="
				+ Operate_time + ", Related_card_name=" + Related_card_name
				+ "]";
	}
}
