/*
 * Card-sending message holding a card URL, a free-text message and a CollaborateMessage that
 * receives the remaining headers. The reader constructor first passes the reader to the Message
 * constructor, then reads header lines until a Message key, and takes the rest of the stream as
 * the message text. Only that constructor sets the type, to 5.
 */
package com.pelrofen.tianshu.message;

import java.io.BufferedReader;
import java.io.IOException;

public class SendCardMessage extends Message
{
	
	private String cardUrl;
	private String msg;
	
	private CollaborateMessage collaborateMessage;
	
	public SendCardMessage(int seqno, long ts, String mid, long from, long to)
	{
		super(seqno,ts ,mid,from,to);
	}
	
	public SendCardMessage(int seqno, long ts, String mid)
	{
		super(seqno,ts ,mid);
	}
	
	@Override
    public String format()
    {
		String formatMsg = "";
		formatMsg += "Card-URL:" + cardUrl + "\r\n" 
		          +  "Message:" + msg+ "\r\n" ;
		return formatMsg;
    }
	
	public CollaborateMessage getCollaborateMessage()
	{
		return collaborateMessage;
	}
	
	public SendCardMessage(BufferedReader reader, String msgid,int seqno,long ts) throws IOException
	{
		super(reader, msgid, seqno, ts);
		this.type = 5;
		StringBuffer contentBuffer = new StringBuffer();
		// Created before the loop so that unknown keys always have a target. getCollaborateMessage
		// returns null for objects made by the other constructors.
		collaborateMessage = new CollaborateMessage();
		
		while(true)
		{
			String temp = reader.readLine();
			if(temp == null)
				break;
			
			int seperate = temp.indexOf(":");
			if(seperate == -1 || seperate == temp.length()-1)
				continue;
			
			String key = temp.substring(0,seperate).trim();
			String value = temp.substring(seperate+1).trim();
			
			if(key.equals("Card-URL"))
				this.cardUrl = value;
			else if(key.equals("Message"))
			{
				contentBuffer.append(value);
				break;
			}
			else 
				collaborateMessage.parse(key, value);
		}
		// every line after the "Message" header belongs to the message
		while(true)
		{
			String temp = reader.readLine();
			if(temp == null)
				break;
			// Lines are joined with "\n" although format writes CRLF, so "Message: hi" followed by
			// "bye" gives "hi\nbye".
			contentBuffer.append("\n" + temp);
		}
		this.msg = contentBuffer.toString();
	}
}
