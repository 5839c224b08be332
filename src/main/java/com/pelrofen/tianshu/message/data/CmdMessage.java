/*
 * Command message of Type 700 with a time, command, result and chat text, built either from
 * received JSON or locally from a command and its result stamped with the current time.
 */
package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

public class CmdMessage extends BaseMessage {

	public long time;
	public String Commond;
	public String Result;
	public String chat;

	public CmdMessage(JSONObject jobj) {
		super(jobj);
		this.Commond = decrypt(this.Commond, this.time);
		this.Result = decrypt(this.Result, this.time);
	}

	public CmdMessage(String cmd, String res_info) {
		super(null);
		
		this.time = System.currentTimeMillis();
		this.Commond = encrypt(cmd, this.time);
		this.Result = encrypt(res_info, this.time);
		Type = BaseMessage.TYPE_ADR_CMD;
	}

	boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Both helpers turn null or empty text into null and return any other text as given.
	 */
	String encrypt(String s, long time) {
		if (isEmpty(s))
			return null;
		return s;
	}

	String decrypt(String s, long time) {
		if (isEmpty(s))
			return null;
		return s;
	}
}
