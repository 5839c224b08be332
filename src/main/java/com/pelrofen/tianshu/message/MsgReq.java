/*
 * Base for the request types: it holds a channel, a token and a message type name. The type name
 * defaults to the runtime class's simple name, so each subclass labels itself without passing a
 * name.
 */
package com.pelrofen.tianshu.message;

import org.json.JSONObject;

/**
 * 天枢消息公共请求部分
 */
public abstract class MsgReq extends BaseJsonMsg {
	
	public String msgtypename;
	public String token;
	public String channel;
	
	public MsgReq(String channel, String token) {
		this.channel = channel;
		this.token = token;
		// getClass() sees the subclass being built, so new MsgUserReadMsgReq(...) stores
		// "MsgUserReadMsgReq". setMsgtypename can replace it later.
		msgtypename = this.getClass().getSimpleName();
	}

	public String getChannel() {
		return channel;
	}

	public String getMsgtypename() {
		return msgtypename;
	}

	public String getToken() {
		return token;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setMsgtypename(String msgtypename) {
		this.msgtypename = msgtypename;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String toString() {		
		// Subclasses embed this text inside their own, so a request prints as a nested chain that
		// ends with the BaseJsonMsg output.
		return "MsgReq [channel=" + channel + ", token=" + token
				+ ", msgtypename=" + msgtypename + ", toString()="
				+ super.toString() + "]";
	}

	public static MsgReq fromJSONObject(JSONObject jobj) {
		MsgReq req = null;

		return req;
	}
	
}
