/*
 * Request that carries an array of MsgId values for a channel, with a nested acknowledgement that
 * adds nothing beyond MsgAck.
 */
package com.pelrofen.tianshu.message;

import java.util.Arrays;

import org.json.JSONObject;

public class MsgUserReadMsgReq extends MsgReq{
	
	public MsgId[] msgid;
	public MsgUserReadMsgReq(String channel, String token, MsgId[] msgid2) {
		super(channel, token);
		// Stores the caller's array itself, so later changes to that array show up in this
		// request.
		msgid = msgid2;
	}
	
	@Override
	public String toString() {		
		return "MsgUserReadMsgReq [msgid=" + Arrays.toString(msgid)
				+ ", toString()=" + super.toString() + "]";
	}
	/***消息ACK***/
	public static class MsgUserReadMsgAck extends MsgAck {
		public MsgUserReadMsgAck(JSONObject jobj) {
			super(jobj);
		}
		
		@Override
		public String toString() {
			return "MsgUserReadMsgAck [toString()=" + super.toString() + "]";
		}

	}
	
}
