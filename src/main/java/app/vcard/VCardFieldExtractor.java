/*
 * Reads single string values out of one vCard entry for the keys in FieldPathMap. getInstance
 * binds the one shared extractor to an entry, caching the entry's data lists and clearing the
 * per-list index records. getValue then turns a key's path into a type code and a public field
 * name by reflection and dispatches to the getter for that list. Each getter picks one record,
 * appends its list position to the matching index list and returns the field's text, or null when
 * nothing fits or reflection fails. Because the extractor is shared, binding a new entry changes
 * what every holder of it reads.
 */
package app.vcard;

import com.pelrofen.vcard.Contacts;
import com.pelrofen.vcard.VCardEntry;
import com.pelrofen.vcard.VCardEntry.EmailData;
import com.pelrofen.vcard.VCardEntry.ImData;
import com.pelrofen.vcard.VCardEntry.OrganizationData;
import com.pelrofen.vcard.VCardEntry.PhoneData;
import com.pelrofen.vcard.VCardEntry.PostalData;
import com.pelrofen.vcard.VCardEntry.SnsData;
import com.pelrofen.vcard.VCardEntry.WebSiteData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class VCardFieldExtractor {
	private static VCardFieldExtractor instance = null;

	private VCardEntry entry = null;

	private List<EmailData> emailList = null;
	/**
	 * Each index list records, in call order, which positions of its data list were returned since
	 * the last bind, and the same position can appear more than once.
	 */
	private List<Integer> emailIndexes = null;

	private List<ImData> imList = null;
	private List<Integer> imIndexes = null;

	private List<PhoneData> phoneList = null;
	private List<Integer> phoneIndexes = null;

	private List<SnsData> snsList = null;
	private List<Integer> snsIndexes = null;

	private List<OrganizationData> organizationList = null;
	private List<Integer> organizationIndexes = null;

	private List<Integer> photoIndexes = null;

	private List<PostalData> postalList = null;
	private List<Integer> postalIndexes = null;

	private List<WebSiteData> websiteList = null;
	private List<Integer> websiteIndexes = null;

	private VCardFieldExtractor() {

	}

	/**
	 * Only creation and binding are synchronized; the getters are not, so a second getInstance
	 * call between reads switches the entry under the first caller.
	 */
	public synchronized static VCardFieldExtractor getInstance(VCardEntry entry) {
		if (instance == null)
			instance = new VCardFieldExtractor();

		instance.bind(entry);

		return instance;
	}

	private void bind(VCardEntry entry) {
		this.entry = entry;

		// A null entry clears only entry itself, while the data lists and index records from the
		// previous entry stay in place.
		if (entry != null) {
			emailList = entry.getEmailList();
			imList = entry.getImList();
			phoneList = entry.getPhoneList();
			snsList = entry.getSnsList();
			organizationList = entry.getOrganizationList();
			entry.getPhotoList();
			postalList = entry.getPostalList();
			websiteList = entry.getWebsiteList();

			if (emailIndexes == null)
				emailIndexes = new ArrayList<Integer>();
			else
				emailIndexes.clear();

			if (imIndexes == null)
				imIndexes = new ArrayList<Integer>();
			else
				imIndexes.clear();

			if (phoneIndexes == null)
				phoneIndexes = new ArrayList<Integer>();
			else
				phoneIndexes.clear();

			if (snsIndexes == null)
				snsIndexes = new ArrayList<Integer>();
			else
				snsIndexes.clear();

			if (organizationIndexes == null)
				organizationIndexes = new ArrayList<Integer>();
			else
				organizationIndexes.clear();

			if (photoIndexes == null)
				photoIndexes = new ArrayList<Integer>();
			else
				photoIndexes.clear();

			if (postalIndexes == null)
				postalIndexes = new ArrayList<Integer>();
			else
				postalIndexes.clear();

			if (websiteIndexes == null)
				websiteIndexes = new ArrayList<Integer>();
			else
				websiteIndexes.clear();
		}
	}

	public String getOrganization(int type, String fieldName) {
		if (organizationList == null)
			return null;

		try {
			Field field = OrganizationData.class.getField(fieldName);
			OrganizationData data = null;

			// 取第首选
			for (int index = 0; index < organizationList.size(); index++) {
				OrganizationData orgData = organizationList.get(index);

				if (orgData.isPrimary) {
					data = orgData;
					break;
				}
				if (type == orgData.type && data == null) {
					data = orgData;
					continue;
				}
			}
			if (data != null) {
				int orgIndex = organizationList.indexOf(data);
				organizationIndexes.add(orgIndex);
				// Any exception here, including a null field value, is caught below and yields
				// null, and by then the index has already been recorded.
				return field.get(data).toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	public String getPhone(int type, String fieldName) {

		if (phoneList == null)
			return null;

		try {
			Field field = PhoneData.class.getField(fieldName);

			// 取第一个
			for (int index = 0; index < phoneList.size(); index++) {
				PhoneData phoneData = phoneList.get(index);

				if (phoneData.isPrimary) {
				}

				if (type == phoneData.type) {

					phoneIndexes.add(index);
					return field.get(phoneData).toString();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	public String getSns(int type, String fieldName) {
		if (snsList == null)
			return null;

		try {
			Field field = SnsData.class.getField(fieldName);
			SnsData data = null;

			// 取第首选
			for (int index = 0; index < snsList.size(); index++) {
				SnsData snsData = snsList.get(index);
				if (snsData.isPrimary) {
					data = snsData;
				}
				if (type == snsData.type) {
					snsIndexes.add(index);
					return field.get(snsData).toString();
				}
			}

			if (data != null) {
				int snsIndex = snsList.indexOf(data);
				snsIndexes.add(snsIndex);
				return field.get(data).toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public String getPostal(int type, String fieldName) {
		if (postalList == null)
			return null;

		try {
			Field field = PostalData.class.getField(fieldName);
			PostalData data = null;

			// 查找type
			for (int index = 0; index < postalList.size(); index++) {
				PostalData postData = postalList.get(index);

				if (postData.isPrimary) {

					data = postData;
				}
				if (type == postData.type) {
					postalIndexes.add(index);
					return field.get(postData).toString();
				}
			}

			if (data != null) {
				int postalDataIndex = postalList.indexOf(data);
				postalIndexes.add(postalDataIndex);
				return field.get(data).toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public String getWebsite(int type, String fieldName) {
		if (websiteList == null)
			return null;

		try {
			Field field = WebSiteData.class.getField(fieldName);

			// Only an exact type match counts, and there is no primary fallback.
			for (int index = 0; index < websiteList.size(); index++) {
				WebSiteData webdata = websiteList.get(index);
				if (type == webdata.type) {
					websiteIndexes.add(index);
					return field.get(webdata).toString();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	public String getValue(String key) {
		String val = null;
		String fieldPath = FieldPathMap.fieldPaths.get(key);

		if (fieldPath != null) {
			try {
				fieldPath = fieldPath.trim();
				// Example: Telephone maps to Phone.TYPE_WORK.data, which splits into the class
				// Phone, the constant TYPE_WORK and the field data.
				String[] items = fieldPath.split("\\.");

				if (items.length == 3) {
					String type = items[0].trim();
					// 类型对应的字段
					String typeField = items[1];
					// 字段项
					String fieldProp = items[2];

					// typeCode stays -1 when the nested class or constant cannot be read; the
					// getters then find no type match and fall back to a primary record where they
					// have one.
					int typeCode = -1;
					try {
						// The constant is read from the nested class Contacts$<type>, for example
						// Contacts$Phone.TYPE_WORK, and getInt(null) works because the field is
						// static.
						Class<?> typeClass = Class.forName(Contacts.class
								.getName() + "$" + type);
						Field typeField_ = typeClass.getField(typeField);
						typeCode = typeField_.getInt(null);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					// Codes without a case here, such as Event, Relation and StructuredName, leave
					// val null; a type missing from typeCodes makes the unboxing throw, and the
					// outer catch turns that into null.
					switch (typeCodes.get(type)) {
					case 0: // Email
						val = instance.getEmail(typeCode, fieldProp);
						break;
					case 2: // Im
						val = instance.getIm(typeCode, fieldProp);
						break;
					case 3: // Organization
						val = instance.getOrganization(typeCode, fieldProp);
						break;
					case 4: // Phone
						val = instance.getPhone(typeCode, fieldProp);
						break;
					case 6: // Sns
						val = instance.getSns(typeCode, fieldProp);
						break;
					case 8: // StructuredPostal
						val = instance.getPostal(typeCode, fieldProp);
						break;
					case 9: // Website
						val = instance.getWebsite(typeCode, fieldProp);
						break;
					default:
						break;
					}

				} else if (items.length == 2) {
					// Example: StructuredName.FormatName becomes a call to entry.getFormatName(),
					// and the first part is not used.
					String proName = "get" + items[1];
					// A null parameter array means no arguments; entry must be bound, otherwise
					// entry.getClass() throws and the catch leaves val null.
					Method m = entry.getClass().getMethod(proName, null);
					Object obj = m.invoke(entry, null);
					if (obj != null) {
						val = obj.toString();

						// For a collection, strips the first and last characters, so a list printing
						// as "[Tom, Tim]" becomes "Tom, Tim", and "[null]" becomes null.
						if (val != null && obj instanceof Collection && val.indexOf("[") != -1) {
							val = val.substring(1, val.length() - 1);

							if ("null".equals(val))
								val = null;
						}
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return val;
	}

	/**
	 * Numbers the nested Contacts class names so getValue can switch on them, and only 0, 2, 3, 4,
	 * 6, 8 and 9 have a dispatch case.
	 */
	private static HashMap<String, Integer> typeCodes = new HashMap<String, Integer>();

	static {
		typeCodes.put("Email", 0);
		typeCodes.put("Event", 1);
		typeCodes.put("Im", 2);
		typeCodes.put("Organization", 3);
		typeCodes.put("Phone", 4);
		typeCodes.put("Relation", 5);
		typeCodes.put("Sns", 6);
		typeCodes.put("StructuredName", 7);
		typeCodes.put("StructuredPostal", 8);
		typeCodes.put("Website", 9);
	}

	public String getEmail(int type, String fieldName) {
		if (emailList == null)
			return null;

		try {
			Field field = EmailData.class.getField(fieldName);
			EmailData data = null;

			// 取第首选
			for (int index = 0; index < emailList.size(); index++) {
				EmailData mailData = emailList.get(index);
				if (mailData.isPrimary) {
					data = mailData;
				}
				if (type == mailData.type) {
					emailIndexes.add(index);
					return field.get(mailData).toString();
				}
			}

			if (data != null) {
				int mailIndex = emailList.indexOf(data);

				emailIndexes.add(mailIndex);
				return field.get(data).toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public String getIm(int type, String fieldName) {
		if (imList == null)
			return null;

		try {
			Field field = ImData.class.getField(fieldName);
			ImData data = null;

			// 取第首选
			for (int index = 0; index < imList.size(); index++) {
				ImData imdata = imList.get(index);
				if (imdata.isPrimary) {
					data = imdata;
				}

				// IM records are matched on protocol rather than type, so the code passed in is
				// compared with ImData.protocol.
				if (type == imdata.protocol) {
					imIndexes.add(index);
					return field.get(imdata).toString();
				}
			}

			if (data != null) {
				int imIndex = imList.indexOf(data);
				imIndexes.add(imIndex);
				return field.get(data).toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
