/*
 * Folder-sync message with its type always set to 3, carrying a folder name and a revision number.
 * It is built from fields or parsed from "Updated Folder" and "Revision" lines, and format writes
 * it out with lowercase keys.
 */
package com.pelrofen.tianshu.message;

import java.io.BufferedReader;
import java.io.IOException;

public class SyncMessage extends Message
{
	String folder;
	int revision;
	
	public SyncMessage(int type, long ts , String msgid, String folder, int revision )
	{
		super(type,ts,msgid);
		this.folder = folder;
		this.revision = revision;
		// Replaces whatever type was passed to super.
		this.type = 3;
	}
	
	@Override
    public String format()
    {
		String formatMsg = "";
		// Writes the keys "folder" and "revision", which the reader constructor does not match, so
		// this output is not read back by it.
		formatMsg += "folder:" + folder+  "\r\n" ;
		formatMsg += "revision:" + revision+ "\r\n" ;
		return formatMsg;
    }
	
	public String getFolder() {
		return folder;
	}
	
	public int getRevision() {
		return revision;
	}

	public void setFolder(String name) {
		folder = name;
	}

	public void setRevision(int revision2)	{
		revision = revision2;
	}
	
	public SyncMessage(BufferedReader reader, String msgid,int seqno,long ts) throws IOException
	{
		super(seqno,ts,msgid);
		this.type = 3;
		
		while(true)
		{
			String temp = reader.readLine();
			if(temp == null)
				break;
			
			// All lines are read to the end. Only the two keys are used, and a later duplicate
			// wins.
			int seperate = temp.indexOf(":");
			if(seperate == -1 || seperate == temp.length()-1)
				continue;
			
			String key = temp.substring(0,seperate).trim();
			String value = temp.substring(seperate+1).trim();
			
			
			if(key.equals("Updated Folder"))
				this.folder = value;
			else if(key.equals("Revision"))
			{
				// A non-numeric or out-of-range revision throws NumberFormatException, and without
				// a Revision line the field stays 0.
				this.revision = Integer.parseInt(value.trim());
			}
		}
		
	}


}
