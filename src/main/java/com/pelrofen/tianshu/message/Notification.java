/*
 * Holds one notification, made of a title, a body and a single button with an id, a label and two
 * jump targets, and fills it from XML with a SAX parser. parse streams the input through the inner
 * NotifyInfoHandler, which writes straight into the enclosing object's fields rather than building
 * a new result. The message type and notification number are never read from XML. They come from
 * the constructor or setters, with the type defaulting to TYPE_NOTI and the number to -1.
 */
package com.pelrofen.tianshu.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Notification 
{
	
	public static int TYPE_NOTI=0;
	public static int TYPE_POP=1;
	public static int TYPE_REGISTER=2;
	public static int TYPE_AR=3;

	String title, body;
	String button_id, button_label, button_jump;
	int msg_type = TYPE_NOTI; // default is notification type
	int notificationNum = -1;
	public int getNotificationNum() {
		return notificationNum;
	}

	String button_jump2;
	
	public Notification() { }
	
	public Notification(String title, String body, String button_id, String button_jump,String button_label, int type) {
		this.title = title;
		this.body = body;
		this.button_id = button_id;
		this.button_jump = button_jump;
		this.button_label = button_label;
		this.msg_type = type;
	}
	
	public String getBody() {
		return body;
	}




	public String getButtonId() {
		return button_id;
	}


	public String getButtonLabel() {
		return button_label;
	}




	public String getJumpBakUrl() {
		return button_jump2;
	}




	public String getJumpUrl() {
		return button_jump;
	}




	public int getNotificationType() {
		return msg_type;
	}



	public String getTitle() {
		return title;
	}

	public void setNotificationNum(int num) {
		notificationNum = num;
	}
	
	public void setNotificationType(int type) {
		msg_type = type;
	}
	
	/**
	 * Elements missing from the XML leave their fields unchanged. If parsing fails with
	 * SAXException or IOException, elements read before the failure may already be stored.
	 */
	public void parse(InputStream in) throws IOException, ParserConfigurationException, SAXException {
		
		SAXParserFactory saxPF = SAXParserFactory.newInstance();
		// With namespace awareness on, localName is the name without its prefix, so <n:title>
		// matches "title" the same as <title>.
		saxPF.setNamespaceAware(true);
		SAXParser saxParser = saxPF.newSAXParser();
		
		NotifyInfoHandler notifyInfoHandler = new NotifyInfoHandler();
		saxParser.parse(in, notifyInfoHandler);
	}
	
	class NotifyInfoHandler extends DefaultHandler
	{
		/**
		 * Text buffer for the element that is currently open. It is null after an end tag, so text
		 * there is dropped until the next start tag.
		 */
		StringBuffer value;
		Notification noti;
		
		// external entities are never loaded
		@Override
		public InputSource resolveEntity(String publicId, String systemId)
		{
			return new InputSource(new StringReader(""));
		}
		
		@Override
		public void characters(char[] ch, int start, int length) 
		{
			// One element's text may arrive over several calls, so it is appended rather than
			// assigned.
			if (value != null) {
				for (int i=start; i<start+length; i++) {
					value.append(ch[i]);
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) 
		{
			// Only title, body and button keep their text, and other element names are ignored.
			// For example, <button id="b1" jump="u">OK</button> sets button_label to "OK".
			if ("title".equals(localName)) {
				title = value.toString();
			} else if ("body".equals(localName)) {
				body = value.toString();
			} else if ("button".equals(localName)) {
				button_label = value.toString();
			}
			
			// Resetting here stops text that follows an end tag from being collected until another
			// start tag opens a buffer.
			value = null;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) 
		{
			// Each start tag begins a fresh buffer, so a nested element's start discards the text
			// its parent had gathered so far.
			value = new StringBuffer();

			if ("button".equals(localName)) {
				// A missing attribute gives null, so a button without jump2 makes getJumpBakUrl
				// return null.
				button_id = attributes.getValue("id");
				button_jump = attributes.getValue("jump");
				button_jump2 = attributes.getValue("jump2");
			}
		}
	}
}
