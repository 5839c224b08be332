/*
 * Defines a request that carries only the channel and token from MsgReq, plus a nested
 * acknowledgement type whose public fields hold one message's id, channel, sequence number,
 * arrival time and read time.
 */
package com.pelrofen.tianshu.message;

import org.json.JSONObject;

public class MsgGetArrivedStatusNotifyReq extends MsgReq{
	
	public MsgGetArrivedStatusNotifyReq(String channel, String token) {
		super(channel, token);
	}
	
	@Override
	public String toString() {		
		return "MsgGetArrivedStatusNotifyReq [toString()=" + super.toString() + "]";
	}

	/***消息ACK***/
	public static class MsgGetArrivedStatusNotifyAck extends MsgAck{

		public long arrivedtime;
		public String channel;
		public long readtime;
		public int seq_num;
		public String msgid;

		public MsgGetArrivedStatusNotifyAck(JSONObject jobj) {
			super(jobj);
		}
		
		@Override
		public String toString() {
			// Prints its own fields first and then the MsgAck text.
			return "MsgGetArrivedStatusNotifyAck [msgid=" + msgid + ", channel=" + channel
					+ ", seq_num=" + seq_num + ", arrivedtime=" + arrivedtime
					+ ", readtime=" + readtime
					+ ", toString()=" + super.toString() + "]";
		}
		
	}
	
}
