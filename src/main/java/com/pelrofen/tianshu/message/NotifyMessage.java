/*
 * Notification message with its type always set to 1. It is built either from fields or by parsing
 * "Key: value" header lines from a reader, where a Body header starts a body that runs to the end
 * of the stream; format writes the title and body back out.
 */
package com.pelrofen.tianshu.message;

import java.io.BufferedReader;
import java.io.IOException;

public class NotifyMessage extends Message
{

	String title;
	String body;

	public NotifyMessage(int type, long ts, String msgId, String title,String body,long from,long seqno)
	{
		super(type,ts ,msgId,from,seqno);
		// Whatever type is passed in is replaced by 1.
		this.type = 1;
		this.title = title;
		this.body = body;
	}


	@Override
	public String format()
	{
		String formatMsg = "";
		// No separator is placed between the parts, so title "T" and body "B" give
		// "Title:TBody:B".
		formatMsg += "Title:"+title;
		formatMsg += "Body:"+body;
		return formatMsg;
	}


	public NotifyMessage(BufferedReader reader, String msgid,int seqno,long ts) throws IOException
	{
		super(seqno,ts ,msgid);
		this.type = 1;

		StringBuffer contentBuffer = new StringBuffer();

		while(true)
		{
			String temp = reader.readLine();

			if(temp == null)
				break;

			// The line splits at its first colon, so later colons stay in the value: "Title: a:b"
			// gives key "Title" and value "a:b". Lines with no colon, or ending in one, are
			// skipped.
			int seperate = temp.indexOf(":");
			if(seperate == -1 || seperate == temp.length()-1)
				continue;

			String key = temp.substring(0,seperate).trim();
			String value = temp.substring(seperate+1).trim();


			if(key.equals("From"))
				from = Long.parseLong(value.trim());
			else if(key.equals("To"))
				to = Long.parseLong(value.trim());

			else if(key.equals("Title"))
				title = value;
			else if(key.equals("Body"))
			{
				// The first Body line ends header parsing. For example, "Body: hi" followed by the
				// lines "x" and "y" gives the body "hi\nx\ny".
				contentBuffer.append(value);
				break;
			}
		}

		// every line after the "Body" header belongs to the body
		while(true)
		{
			String temp = reader.readLine();
			if(temp == null)
				break;
			contentBuffer.append("\n" + temp);
		}
		body = contentBuffer.toString();
	}
}
