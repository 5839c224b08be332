/*
 * Saved-card message with its type always set to 6, holding a card, temp code, user id and display
 * name. It is built from fields or from "Key: value" lines read to the end of a reader.
 */
package com.pelrofen.tianshu.message;

import java.io.BufferedReader;
import java.io.IOException;

public class SaveCardMessage extends Message
{
	public String card;
	public String tempCode;
	public String userId;
	public String displayName;
	
	public SaveCardMessage(int type, long ts,String msgid, long from,
			 String card, String tempCode, String userId, String displayName)
	{
		super( type,ts,msgid, 0, from);
		this.card = card;
		// Replaces the type argument passed to super.
		this.type = 6;
		this.tempCode = tempCode;
		this.userId = userId;
		this.displayName = displayName;
	}
	
	@Override
    public String format()
    {
    	String formatMseg = "";
		// Lines end with CRLF and use the same keys the reader constructor matches, apart from
		// Display-Name, which is not written.
		formatMseg += "Saved Card:" + card + "\r\n" 
		            + "Temp-Code:" + tempCode + "\r\n"
		            + "User-ID:" + userId + "\r\n";
		return formatMseg;
    }
	
	public SaveCardMessage(BufferedReader reader, String msgid,int seqno,long ts) throws IOException
	{
		super(seqno,ts,msgid);
		this.type = 6;
		while(true)
		{
			String temp = reader.readLine();
			if(temp == null)
				break;
			
			// Every line is read. A later line with the same key overwrites an earlier one, and
			// keys are compared case-sensitively after trimming, so "saved card: x" is ignored.
			int seperate = temp.indexOf(":");
			if(seperate == -1 || seperate == temp.length()-1)
				continue;
			
			String key = temp.substring(0,seperate).trim();
			String value = temp.substring(seperate+1).trim();
			
			
			if(key.equals("Saved Card"))
				card = value;
			else if(key.equals("Temp-Code"))
				this.tempCode = value;
			else if(key.equals("User-ID"))
				this.userId = value;
			else if(key.equals("Display-Name"))
				this.displayName = value;
		}
	}
	

}
