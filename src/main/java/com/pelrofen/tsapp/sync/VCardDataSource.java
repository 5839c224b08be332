/*
 * Presents one contact as a CloudFile entry whose stream is a text header followed, unless state
 * is 2, by the vcard bytes. The vcard text is either given up front or built from the contact when
 * the stream is opened.
 */
package com.pelrofen.tsapp.sync;

import android.content.ContentResolver;

import com.pelrofen.tianshu.CloudFile;

import app.util.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class VCardDataSource extends CloudFile{
	
	ContentResolver resolver;
	long contactId;
	String vcardText;
	long length = 0;
	
	/**
	 * Leaves vcardText null, so openStream builds the vcard from contactId and resolver.
	 */
	public VCardDataSource(String name, int position, String md5, long time,
			int length, String receiverID) {
		super(name, position, md5, time, length, receiverID);
		
	}	

	@Override
	public InputStream openStream() {
		String vCard = vcardText;
		if (vCard == null) {
			vCard = ContactSyncUtil.buildVCard(contactId, resolver, fileName);
		}
		
		StringBuffer sb = new StringBuffer();		
		sb.append(fileName + " " + CloudFile.typeName(state));		
		sb.append("\r\n");
		sb.append("Time=" + modifiedTime);		
		sb.append("\r\n");
		sb.append("Name=" + fileName + ".vcf");
		sb.append("\r\n");
		
		byte[] cBytes;
		
		// State 2 sends only the header and a blank line, with no Size line and no body.
		if (state == 2) {
			sb.append("\r\n");
			cBytes = sb.toString().getBytes();			
		} else {
			byte[] bytes = vCard.getBytes();
			
			sb.append(AppUtils.newBuilderOf("Size=").append(bytes.length).toString());			
			sb.append("\r\n");
			byte[] bytes2 = sb.toString().getBytes();
			
			int len2 = bytes2.length;			
			// Extra 4 bytes for the closing CRLF CRLF; for example, a 40-byte header and a
			// 100-byte vcard give 144 bytes, with the terminator at indexes 140 to 143.
			cBytes = new byte[bytes.length + len2 + 4];						
			
			System.arraycopy(bytes2, 0, cBytes, 0, len2);
			System.arraycopy(bytes, 0, cBytes, len2, bytes.length);
			// Terminate the entry with an empty line.
			cBytes[len2 + bytes.length] = '\r';		
			cBytes[len2 + bytes.length + 1] = '\n';	
			cBytes[len2 + bytes.length + 2] = '\r';	
			cBytes[len2 + bytes.length + 3] = '\n';
		}
		
		
		// Updated only when openStream runs, so getLength returns 0 until a stream has been
		// opened.
		length = cBytes.length;
		
		return new ByteArrayInputStream(cBytes);
	}
	
	@Override
	public long getLength() {
		return length;
	}
	
	/**
	 * Keeps the given vcard text so openStream can skip building it; the resolver and contactId
	 * are used only when the text is null.
	 */
	public VCardDataSource(String vcard, String name, int length, int type, long time, 
			long contactID, ContentResolver resolver) {		
		super(name, type, "", time, length, "");
		vcardText = vcard;
		this.resolver = resolver;
		contactId = contactID;
	}
}
