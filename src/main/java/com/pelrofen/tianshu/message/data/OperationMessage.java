/*
 * Deprecated operations message (Type 31) with content, link, picture and message fields. toString
 * prints only the first nine fields and leaves out title, extra, is_inside, scheme_url,
 * is_take_register and Type.
 */
package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

@Deprecated
public class OperationMessage extends BaseMessage {
	public String content;
	public String url;
	public String url_label;
	public String picture;
	public String msg_id;
	public String msg_num;
	public int msg_type;
	public String msg_img;
	public int has_middle_page;
	public String title;
	public String extra;
	public int is_inside;
	public String scheme_url;
	public int is_take_register;

	public OperationMessage(JSONObject jobj) {
		super(jobj);
	}

	@Override
	public String toString() {
		return "[content=" + content + " url=" + url + " url_label="
				+ url_label + " picture=" + picture + " msg_id=" + msg_id
				+ " msg_num=" + msg_num + " msg_type=" + msg_type
				+ " msg_img=" + msg_img + " has_middle_page=" + has_middle_page
				+ "]";
	}
}
