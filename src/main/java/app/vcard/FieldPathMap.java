/*
 * Maps field keys to paths that VCardFieldExtractor.getValue resolves against a vCard entry. A
 * three-part path names a nested class of Contacts, a static type constant inside it, and a public
 * field of the matching data record. A two-part path names a getter on the entry itself.
 */
package app.vcard;

import java.util.HashMap;

public class FieldPathMap {
	public final static HashMap<String, String> fieldPaths = new HashMap<String, String>();
	// Phone Email Web Company Street Exstreet
	// City Province Country Postcode
	// Name NickName Title Department

	static {
		// Phone
		fieldPaths.put("Telephone", "Phone.TYPE_WORK.data");
		fieldPaths.put("Fax", "Phone.TYPE_FAX_WORK.data");
		fieldPaths.put("iPhone", "Phone.TYPE_MOBILE.data");
		// Email
		fieldPaths.put("Email", "Email.TYPE_WORK.data");
		// Web
		fieldPaths.put("Web", "Website.TYPE_WORK.data");
		// Company
		fieldPaths.put("Company", "Organization.TYPE_WORK.companyName");
		fieldPaths.put("Street", "StructuredPostal.TYPE_WORK.street");
		fieldPaths.put("ExtendStreet", "StructuredPostal.TYPE_WORK.extendedAddress");
		fieldPaths.put("City", "StructuredPostal.TYPE_WORK.localty");
		fieldPaths.put("Province", "StructuredPostal.TYPE_WORK.region");
		fieldPaths.put("Country", "StructuredPostal.TYPE_WORK.country");
		fieldPaths.put("Postcode", "StructuredPostal.TYPE_WORK.postalCode");
		// For two-part paths, getValue ignores the first part and calls the getter formed from the
		// second, such as getFormatName.
		fieldPaths.put("Name", "StructuredName.FormatName");
		fieldPaths.put("NickName", "StructuredName.NickNameList");
		fieldPaths.put("JobTitle", "Organization.TYPE_WORK.titleName");
		fieldPaths.put("Department", "Organization.TYPE_WORK.departmentName");
	}
}
