/*
 * SAX callbacks that build the shared TianShuAPI.userInfo from an XML account document.
 * startElement resets the text buffer, records the element name and creates the object for
 * container elements; characters collects text. endElement first routes the trimmed text by
 * element name to userInfo or to the object in progress, then attaches finished objects to
 * userInfo. Those objects live in fields between calls, so child elements work only inside the
 * parent that created them, and events must arrive in document order.
 */
package com.pelrofen.tianshu;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class UserInfoXmlHandler extends DefaultHandler {

	/**
	 * Name of the latest started element, from localName or else qName; endElement sets it to
	 * null, so after a child closes it no longer names the enclosing element.
	 */
	String currentElement;

	/**
	 * Text seen since the last startElement; a new builder at every start means a container's end
	 * sees only the text after its last child.
	 */
	private StringBuilder textBuffer;

	UserInfo.Client client;

	UserInfo.Location2 location;

	UserInfo.Profile profile;

	UserInfo.UserStatus userStatus;
	UserInfo.Feature feature;
	StringBuffer vcardBuffer = null;

	/**
	 * appSetting is shared by CamCardSync and CamScannerSync, and notifySetting serves
	 * Notify5dUpdate. Each is created at the element start, gets its sync state from the text,
	 * then is appended to userInfo and set to null.
	 */
	UserInfo.AppSetting appSetting;
	UserInfo.AppSetting notifySetting;

	/**
	 * One element's text can arrive in several chunks, so it is appended, not assigned; this
	 * relies on startElement having created textBuffer first.
	 */
	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		super.characters(ch, start, length);
		textBuffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// Trimming makes whitespace-only content empty, which skips the text dispatch.
		String elementContent = textBuffer.toString().trim();
		// Logs every element end; after a container closes, currentElement is null and the message
		// reads "null".
		TianShuAPI.logError(new StringBuilder("").append(currentElement).toString(), null);
		if (elementContent.length() >= 1) {
			// Each name sends the text to a setter or append on userInfo, or on the object created
			// when that element started; unknown names drop it.
			if ("UAPI".equals(currentElement)) {
				TianShuAPI.userInfo.appendUAPI(elementContent);
			} else if ("SAPI".equals(currentElement)) {
				TianShuAPI.userInfo.appendSAPI(elementContent);
			} else if ("".equals(currentElement)) {
				TianShuAPI.userInfo.appendAAPI(elementContent);
			} else if ("BAPI".equals(currentElement)) {
				TianShuAPI.userInfo.appendBAPI(elementContent);
			} else if ("MAPI".equals(currentElement)) {
				TianShuAPI.userInfo.appendMAPI(elementContent);
			} else if ("CCIMAPI".equals(currentElement)) {
				TianShuAPI.userInfo.appendCCIMAPI(elementContent);
			} else if ("IMAPI".equals(currentElement)) {
				TianShuAPI.userInfo.appendIMAPI(elementContent);
			} else if ("UID".equals(currentElement)) {
				TianShuAPI.userInfo.setUserID(elementContent);
			} else if ("FirstName".equals(currentElement)) {
				profile.setFirstName(elementContent);
			} else if ("LastName".equals(currentElement)) {
				profile.setLastName(elementContent);
			} else if ("DisplayName".equals(currentElement)) {
				profile.setDisplayName(elementContent);
			} else if ("Email".equals(currentElement)) {
				profile.setEmail(elementContent);
			} else if ("Mobile".equals(currentElement)) {
				profile.setMobile(elementContent);
			} else if ("UserLang".equals(currentElement)) {
				profile.setLanguage(elementContent);
			} else if ("MyWord".equals(currentElement)) {
				userStatus.setCustomStatus(elementContent);
			} else if ("Status".equals(currentElement)) {
				userStatus.setStatus(elementContent);
			} else if ("Location".equals(currentElement)) {
				// comma-separated latitude, longitude, altitude
				String[] ll = elementContent.split(",");
				// Fewer than three parts throws ArrayIndexOutOfBoundsException, and a non-number
				// throws NumberFormatException, out of endElement. For example "31.2,121.5,4"
				// gives latitude 31.2, longitude 121.5 and altitude 4.0.
				location.setLatitude(Double.parseDouble(ll[0]));
				location.setLongitude(Double.parseDouble(ll[1]));
				location.setAltitude(Double.parseDouble(ll[2]));
			} else if ("Altitude".equals(currentElement)) {
				location.setAltitude(Double.parseDouble(elementContent));
			} else if ("Client".equals(currentElement)) {
				client.setClient(elementContent);
			} else if ("".equals(currentElement)) {
				vcardBuffer.append(elementContent).append("\r\n");
			} else if ("Feature".equals(currentElement)) {
				feature.setFeature(elementContent);
			} else if ("CamCardSync".equals(currentElement)) {
				// The text must be a decimal integer such as "1", or Integer.parseInt throws out
				// of endElement.
				int syncState = Integer.parseInt(elementContent);
				appSetting.setSyncState(syncState);
			} else if ("CamScannerSync".equals(currentElement)) {
				int syncState = Integer.parseInt(elementContent);
				appSetting.setSyncState(syncState);
			} else if ("UniqueID".equals(currentElement)) {
				TianShuAPI.userInfo.setUniqueID(elementContent);
			} else if ("ProfileKey".equals(currentElement)) {
				TianShuAPI.userInfo.setProfileKey(elementContent);
			} else if ("PromoteEvent".equals(currentElement)) {
				TianShuAPI.userInfo.setPromoteEvent(elementContent);
			} else if ("PromoteMsg".equals(currentElement)) {
				TianShuAPI.userInfo.setPromoteMsgLink(elementContent);
			} else if ("Notify5dUpdate".equals(currentElement)) {
				int syncState = Integer.parseInt(elementContent);
				notifySetting.setSyncState(syncState);
			} else if ("COAPI".equals(currentElement)) {
				TianShuAPI.userInfo.appendCOAPI(elementContent);
			} else if ("ScanMsgAPI".equals(currentElement)) {
				TianShuAPI.userInfo.appendScanMsgAPI(elementContent);
			} else if ("DocsAPI".equals(currentElement)) {
				TianShuAPI.userInfo.setDocsAPI(elementContent);
			} else if ("WebAPI".equals(currentElement)) {
				TianShuAPI.userInfo.appendWebAPI(elementContent);
			} else if ("InfoAPI".equals(currentElement)) {
				TianShuAPI.userInfo.appendInfoAPI(elementContent);
			} else if ("MAPITCP".equals(currentElement)) {
				TianShuAPI.userInfo.appendMAPITCP(elementContent);
			} else if ("EUAuth".equals(currentElement)) {
				TianShuAPI.userInfo.setEUVerifyResult(elementContent);
			} else if ("PrivacyPolicy".equals(currentElement)) {
				TianShuAPI.userInfo.setPrivacyPolicyStatus(elementContent);
			}
		}
		// Without namespace processing localName can be empty, so qName stands in for the
		// structural checks.
		if (localName == null || localName.length() == 0) {
			localName = qName;
		}
		// Attachment runs after text dispatch, so a Client's text is set on it before it is
		// appended and nulled. Profile, Location and UserStatus stay in their fields after
		// attaching.
		if ("Profile".equals(localName)) {
			TianShuAPI.userInfo.setProfile(profile);
		} else if ("Client".equals(localName)) {
			TianShuAPI.userInfo.appendClient(client);
			client = null;
		} else if ("Location".equals(localName)) {
			// Location attaches to the UserStatus field, so it must be nested in a UserStatus;
			// otherwise that field is null or still holds an earlier one.
			userStatus.setLocation(location);
		} else if ("UserStatus".equals(localName)) {
			TianShuAPI.userInfo.setUserStatus(userStatus);
		} else if ("".equals(localName)) {
			TianShuAPI.userInfo.setFBVcard(vcardBuffer.toString());
		} else if ("Feature".equals(currentElement)) {
			TianShuAPI.userInfo.appendFeature(feature);
			feature = null;
		} else if ("CamCardSync".equals(currentElement)) {
			TianShuAPI.userInfo.appendAppSetting(appSetting);
			appSetting = null;
		} else if ("CamScannerSync".equals(currentElement)) {
			TianShuAPI.userInfo.appendAppSetting(appSetting);
			appSetting = null;
		} else if ("Notify5dUpdate".equals(currentElement)) {
			TianShuAPI.userInfo.appendAppSetting(notifySetting);
			notifySetting = null;
		}
		// Reset so that when the parent ends, its leftover text matches no name and the closed
		// child's text is not routed again.
		currentElement = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// A fresh buffer per start keeps a parent's text apart from its children's.
		textBuffer = new StringBuilder();
		if (localName != null && localName.length() > 0) {
			currentElement = localName;
		} else {
			currentElement = qName;
		}
		if ("Profile".equals(currentElement)) {
			profile = new UserInfo.Profile();
		} else if ("UserStatus".equals(currentElement)) {
			userStatus = new UserInfo.UserStatus();
			String version = attributes.getValue("version");
			userStatus.setVERSION(version);
		} else if ("Location".equals(currentElement)) {
			location = new UserInfo.Location2();
			String auth = attributes.getValue("auth");
			location.setAuth(auth);
			// time is required: a missing (null) or non-numeric value makes Long.parseLong throw
			// NumberFormatException, while accuracy is optional.
			long time = Long.parseLong(attributes.getValue("time"));
			location.setTime(time);
			String accuracy = attributes.getValue("accuracy");
			if (accuracy != null) {
				location.setAccuracy(Double.parseDouble(accuracy));
			}
		} else if ("LL".equals(currentElement)) {
			String accuracy = attributes.getValue("accuracy");
			if (accuracy != null) {
				location.setAccuracy(Double.parseDouble(accuracy));
			}
		} else if ("Client".equals(currentElement)) {
			client = new UserInfo.Client(attributes.getValue(""), attributes.getValue(""), null);
			// Only the exact value "1" sets the default or current flag; any other value, or none,
			// leaves the constructor's setting.
			if ("1".equals(attributes.getValue("default"))) {
				client.setDefaultClient(true);
			}
			if ("1".equals(attributes.getValue("current"))) {
				client.setCurrent(true);
			}
		} else if ("".equals(currentElement)) {
			vcardBuffer = new StringBuffer();
		} else if ("Feature".equals(currentElement)) {
			feature = new UserInfo.Feature(attributes.getValue(""), null);
		} else if ("CamCardSync".equals(currentElement)) {
			// The sync state starts at 0 and is replaced by the element's text when it ends.
			appSetting = new UserInfo.AppSetting(currentElement, 0);
		} else if ("CamScannerSync".equals(currentElement)) {
			appSetting = new UserInfo.AppSetting(currentElement, 0);
		} else if ("Notify5dUpdate".equals(currentElement)) {
			notifySetting = new UserInfo.AppSetting(currentElement, 0);
		}
	}
}
