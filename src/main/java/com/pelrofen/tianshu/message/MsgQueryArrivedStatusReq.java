/*
 * Defines a request that adds two sequence numbers, seq_num and max_seq_num, to the channel and
 * token from MsgReq. A nested acknowledgement type holds an array of MsgStatus entries.
 */
package com.pelrofen.tianshu.message;

import java.util.Arrays;

import org.json.JSONObject;

public class MsgQueryArrivedStatusReq extends MsgReq{

	public int seq_num;
	public int max_seq_num;
	
	public MsgQueryArrivedStatusReq(String channel, String token,
			int seq_num, int max_seq_num) {
		super(channel, token);
		this.seq_num = seq_num;
		this.max_seq_num = max_seq_num;
	}
	
	@Override
	public String toString() {		
		return "MsgQueryArrivedStatusReq [seq_num=" + seq_num + ", max_seq_num="
				+ max_seq_num + ", toString()=" + super.toString() + "]";
	}

	/***消息ACK***/
	public static class MsgQueryArrivedStatusAck extends MsgAck{

		/**
		 * This field is package-private and has the same name as its element type. Arrays.toString
		 * prints "null" while the field is unset.
		 */
		MsgStatus[] MsgStatus;
		public MsgQueryArrivedStatusAck(JSONObject jobj) {
			super(jobj);
		}

		@Override
		public String toString() {
			return "MsgQueryArrivedStatusAck [MsgStatus="
					+ Arrays.toString(MsgStatus) + ", toString()="
					+ super.toString() + "]";
		}
		
	}

	/**
	 * Per-message entry with an id, a sequence number held as a String, an arrival time and a read
	 * time.
	 */
	public static class MsgStatus{
		
		public String msgid;
		public String sqe_num;
		public long arrvedtime;
		public long readtime;
		
		public MsgStatus(JSONObject jobj) {
		}
		
	}
}
