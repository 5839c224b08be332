/*
 * Turns one contact group into an uploadable cloud file. The constructor renders the group body as
 * CRLF-terminated Version, Name and optional Description lines. openStream prefixes that body with
 * a header holding the file name and type, the time and the body size, and records the total
 * length. getLength returns the length computed by the latest openStream call, so it is 0 before
 * the first call.
 */
package com.pelrofen.tsapp.sync;

import com.pelrofen.tianshu.CloudFile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class GroupFile extends VCardDataSource{
	
	String groupContent;
	long byteLength;
	
	public GroupFile(long contactId, String itemId, String group, String comment, String path, int type, int photoType, long time){
		super(itemId,photoType,"CamCard",time, 3,"");
		this.contactId = contactId;
		// The type becomes the state, which both picks the header's type string and decides in
		// openStream whether a body is sent.
		this.state = type;
		this.modifiedTime = time;
		
		StringBuilder groupInfo = new StringBuilder();
		groupInfo.append("Version=1.0\r\n");
		groupInfo.append("Name="+group+"\r\n");
		if(comment != null){
			groupInfo.append("Description="+comment+"\r\n");
		}
		groupContent = groupInfo.toString();
	}

	@Override
	public InputStream openStream() {
		StringBuffer cloudHeader = new StringBuffer();
		cloudHeader.append(fileName+" "+CloudFile.typeToString(state)).append("\r\n");
		cloudHeader.append("Time="+modifiedTime).append("\r\n");
		cloudHeader.append("Name="+fileName+".group").append("\r\n");
		byte[] fileBytes;
		// With state 2 only the header and a blank line are sent: no Size line and no body.
		if (state == 2){
			fileBytes = cloudHeader.append("\r\n").toString().getBytes();
		}else{
			byte[] groupBytes = groupContent.getBytes();
			cloudHeader.append("Size="+groupBytes.length).append("\r\n");
			byte[] headBytes = cloudHeader.toString().getBytes();
			// The four extra bytes are the two trailing CRLF pairs; for example, a 40-byte header
			// and a 30-byte body give 74 bytes.
			fileBytes = new byte[headBytes.length+groupBytes.length+4];
			int offset = 0;
			System.arraycopy(headBytes, 0, fileBytes, offset, headBytes.length);
			offset += headBytes.length;
			System.arraycopy(groupBytes, 0, fileBytes, offset, groupBytes.length);
			offset += groupBytes.length;
			fileBytes[offset++] = 0x0d;
			fileBytes[offset++] = 0x0a;
			fileBytes[offset++] = 0x0d;
			fileBytes[offset++] = 0x0a;
		}
		byteLength = fileBytes.length;
		return new ByteArrayInputStream(fileBytes);
	}

	@Override
	public long getLength() {
		return byteLength;
	}
}
