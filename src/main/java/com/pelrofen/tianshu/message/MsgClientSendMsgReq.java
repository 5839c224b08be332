package com.pelrofen.tianshu.message;

/**
 * A message the client sends to a user through the message channel: the message text and the
 * receiving user id.
 */
public class MsgClientSendMsgReq extends MsgReq {

	public String msg;
	public String to;

	public MsgClientSendMsgReq(String channel, String token, String msg, String to) {
		super(channel, token);
		this.msg = msg;
		this.to = to;
	}
}
