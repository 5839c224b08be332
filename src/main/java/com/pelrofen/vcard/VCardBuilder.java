/*
 * Builds the text of one vCard in a StringBuilder. The constructor writes BEGIN and VERSION. Each
 * append method turns its arguments into a property name and TYPE parameters, then passes them to
 * single or property. property escapes and joins the fields, then writes the line either plain or
 * as UTF-8 quoted-printable. The phone and IM TYPE names chosen here are the ones VCardUtils maps
 * back to the same codes. All appends must come before toString, because END is written only once
 * and anything appended later lands after it.
 */
package com.pelrofen.vcard;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Writes one vCard, property by property, in the form that VCard and VCardEntry read back: the
 * standard properties with the TYPE names VCardEntry knows, and the app's X-IS- properties. A
 * value with line breaks or non-ASCII text is written as UTF-8 quoted-printable. toString closes
 * the card.
 */
public class VCardBuilder {

    /**
     * Every line, including BEGIN, VERSION and END, ends with this pair.
     */
    private static final String CRLF = "\r\n";
    /**
     * Used only to turn a value into the bytes that quoted-printable encodes.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Picks the VERSION line and is passed to constructNameFromElements when FN is derived.
     */
    private final int mVCardType;
    private final StringBuilder mBuilder = new StringBuilder();
    /**
     * Set by the first toString, so that END is written only once.
     */
    private boolean mEnded = false;

    public VCardBuilder() {
        this(VCardConfig.VCARD_TYPE_DEFAULT);
    }

    public VCardBuilder(int vcardType) {
        mVCardType = vcardType;
        mBuilder.append("BEGIN:VCARD").append(CRLF);
        // Only the low two bits of the type count here, so VCARD_TYPE_DEFAULT (0xC0000000 & 3 = 0)
        // writes 2.1.
        mBuilder.append("VERSION:").append(VCardConfig.isVersion30(vcardType) ? "3.0" : "2.1").append(CRLF);
    }

    /** Characters written so far. */
    public int getCurrentSize() {
        // Counts UTF-16 chars, not encoded bytes.
        return mBuilder.length();
    }

    @Override
    public String toString() {
        // Repeated calls return the same text instead of stacking END lines.
        if (!mEnded) {
            mBuilder.append("END:VCARD").append(CRLF);
            mEnded = true;
        }
        return mBuilder.toString();
    }

    // ---- names ----

    /** Keys of Contacts.StructuredName, 7 for the prefix and 8 for the suffix. */
    public void appendNameProperties(Map<Integer, String> names) {
        appendNameProperties(names, null);
    }

    public void appendNameProperties(Map<Integer, String> names, VCardEntry.BaseData extra) {
        if (names == null) {
            return;
        }
        String family = names.get(Contacts.StructuredName.FAMILY_NAME);
        String given = names.get(Contacts.StructuredName.GIVEN_NAME);
        String middle = names.get(Contacts.StructuredName.MIDDLE_NAME);
        // Keys 7 and 8 are used as plain numbers.
        String prefix = names.get(7);
        String suffix = names.get(8);
        String display = names.get(Contacts.StructuredName.DISPLAY_NAME);
        if (!(allEmpty(family, given, middle, prefix, suffix))) {
            // N writes its fields in the order family;given;middle;prefix;suffix, and property
            // writes null parts as empty fields, so each part keeps its place.
            property("N", null, extra, family, given, middle, prefix, suffix);
        }
        if (TextUtils.isEmpty(display) && !allEmpty(family, given, middle, prefix, suffix)) {
            // The arguments go in the callee's order (family, middle, given). For example, given
            // John and family Smith give "John Smith" when isWestChars accepts both.
            display = VCardUtils.constructNameFromElements(mVCardType, family, middle, given, prefix, suffix);
        }
        if (!TextUtils.isEmpty(display)) {
            property("FN", null, null, display);
        }
    }

    public void appendPyName(String familyName, String givenName) {
        if (!allEmpty(familyName, givenName)) {
            property("X-IS-PY-NAME", null, null, familyName, givenName);
        }
    }

    public void appendNickName(String nickName) {
        appendNickName(nickName, null);
    }

    public void appendNickName(String nickName, VCardEntry.BaseData extra) {
        single("NICKNAME", null, extra, nickName);
    }

    // ---- contact fields ----

    public void appendPhone(int type, String label, String number, boolean isPrimary) {
        appendPhone(type, label, number, isPrimary, null);
    }

    public void appendPhone(int type, String label, String number, boolean isPrimary, VCardEntry.BaseData extra) {
        List<String> types = new ArrayList<String>();
        // Codes without a case here, such as 8, 10 or 12, fall to the custom label. For example,
        // type 0 with label Lab writes TYPE=X-Lab, which getPhoneTypeFromStrings reads back as
        // Lab.
        switch (type) {
            case 1: types.add("HOME"); break;
            case 2: types.add("CELL"); break;
            case 3: types.add("WORK"); break;
            // WORK plus FAX is read back as work fax (code 4), and HOME plus FAX as home fax (code
            // 5).
            case 4: types.add("WORK"); types.add("FAX"); break;
            case 5: types.add("HOME"); types.add("FAX"); break;
            case 6: types.add("PAGER"); break;
            case 7: types.add("OTHER"); break;
            case 9: types.add("CAR"); break;
            case 11: types.add("ISDN"); break;
            case 13: types.add("OTHER"); types.add("FAX"); break;
            default: addCustom(types, label); break;
        }
        if (isPrimary) {
            // PREF comes after the kind, and the reader skips it when it picks the type.
            types.add("PREF");
        }
        single("TEL", types, extra, number);
    }

    public void appendEmail(int type, String label, String address, boolean isPrimary) {
        appendEmail(type, label, address, isPrimary, null);
    }

    public void appendEmail(int type, String label, String address, boolean isPrimary, VCardEntry.BaseData extra) {
        List<String> types = new ArrayList<String>();
        typeName(types, type, label, 1, "HOME", 2, "WORK", 3, "OTHER", 4, "CELL");
        if (isPrimary) {
            types.add("PREF");
        }
        single("EMAIL", types, extra, address);
    }

    /** Keys: 1 postal code, 2 street, 3 city, 4 region, 5 country, 6 post box, 7 extended address. */
    public void appendPostal(int type, String label, Map<Integer, String> address, boolean isPrimary) {
        appendPostal(type, label, address, isPrimary, null);
    }

    public void appendPostal(int type, String label, Map<Integer, String> address, boolean isPrimary,
            VCardEntry.BaseData extra) {
        if (address == null) {
            return;
        }
        // Reorders the keyed parts into ADR field order: post
        // box;extended;street;city;region;postal code;country.
        String[] parts = { address.get(6), address.get(7), address.get(2), address.get(3),
                address.get(4), address.get(1), address.get(5) };
        // A map whose seven parts are all empty writes nothing. Missing keys become empty fields
        // instead.
        if (allEmpty(parts)) {
            return;
        }
        List<String> types = new ArrayList<String>();
        typeName(types, type, label, 1, "HOME", 2, "WORK", 3, "OTHER");
        if (isPrimary) {
            types.add("PREF");
        }
        property("ADR", types, extra, parts);
    }

    public void appendOrganization(int type, String label, String company, String department,
            String title, boolean isPrimary) {
        appendOrganization(type, label, company, department, title, isPrimary, null);
    }

    public void appendOrganization(int type, String label, String company, String department,
            String title, boolean isPrimary, VCardEntry.BaseData extra) {
        if (allEmpty(company, department, title)) {
            return;
        }
        List<String> types = new ArrayList<String>();
        typeName(types, type, label, 1, "WORK", 2, "OTHER");
        if (isPrimary) {
            types.add("PREF");
        }
        // ORG carries only company;department. The title goes on its own TITLE line without types
        // or extra, and that line is skipped when the title is empty.
        property("ORG", types, extra, company, department);
        single("TITLE", null, null, title);
    }

    public void appendCropSort(String company) {
        single("X-IS-CORP-SORT", null, null, company);
    }

    /** type is the IM protocol (1 AIM ... 8 Jabber, as VCardEntry reads them); 0 uses label. */
    public void appendIm(int type, String label, String account, boolean isPrimary) {
        appendIm(type, label, account, isPrimary, null);
    }

    public void appendIm(int type, String label, String account, boolean isPrimary, VCardEntry.BaseData extra) {
        List<String> types = new ArrayList<String>();
        // These names match getImProtocolFromStrings after it strips "X-". For example,
        // X-SKYPE-USERNAME is read back as 4.
        typeName(types, type, label, 1, "X-AIM", 2, "X-MSN", 3, "X-YAHOO", 4, "X-SKYPE-USERNAME",
                5, "X-QQ", 6, "X-GOOGLE-TALK", 7, "X-ICQ", 8, "X-JABBER");
        single("X-IS-IM", types, extra, account);
    }

    public void appendWebsite(int type, String label, String url) {
        appendWebsite(type, label, url, null);
    }

    public void appendWebsite(int type, String label, String url, VCardEntry.BaseData extra) {
        List<String> types = new ArrayList<String>();
        typeName(types, type, label, 1, "HOMEPAGE", 2, "BLOG", 3, "PROFILE", 4, "HOME", 5, "WORK",
                6, "FTP", 7, "OTHER");
        single("URL", types, extra, url);
    }

    public void appendSNS(int type, String label, String account) {
        appendSNS(type, label, account, null);
    }

    public void appendSNS(int type, String label, String account, VCardEntry.BaseData extra) {
        List<String> types = new ArrayList<String>();
        // 999 is the only code outside 1–24. Any other unlisted code uses the custom label.
        typeName(types, type, label, 1, "FACEBOOK", 2, "TWITTER", 3, "LINKEDIN", 4, "MYSPACE",
                5, "FLICKR", 6, "BEBO", 7, "ORKUT", 8, "STUDIVZ", 9, "XING", 10, "SKYROCK",
                11, "TUENTI", 12, "NETLOG", 13, "BADOO", 14, "RENREN", 15, "WEIBO", 16, "KAIXIN",
                17, "WRETCH", 18, "MIXI", 19, "GREE", 20, "CYWORLD", 21, "ME2DAY", 22, "GOOGLE+",
                23, "WECHAT", 24, "WHATSAPP", 999, "OTHER");
        single("X-IS-SNS", types, extra, account);
    }

    public void appendNote(String note) {
        appendNote(note, null);
    }

    public void appendNote(String note, VCardEntry.BaseData extra) {
        single("NOTE", null, extra, note);
    }

    public void appendNote2(String note) {
        single("NOTE2", null, null, note);
    }

    public void appendBirthday(String date) {
        appendBirthday(date, null);
    }

    public void appendBirthday(String date, VCardEntry.BaseData extra) {
        single("BDAY", null, extra, date);
    }

    public void appendAnniversary(int type, String label, String date) {
        appendAnniversary(type, label, date, null);
    }

    public void appendAnniversary(int type, String label, String date, VCardEntry.BaseData extra) {
        List<String> types = new ArrayList<String>();
        typeName(types, type, label, 1, "WEDDING", 2, "OTHER", 3, "BIRTHDAY");
        single("X-ANNIVERSARY", types, extra, date);
    }

    // ---- images ----

    public void appendPhoto(byte[] jpeg) {
        if (jpeg == null || jpeg.length == 0) {
            return;
        }
        // Writes the whole Base64 text on one line, with no folding or escaping, followed by an
        // empty line.
        mBuilder.append("PHOTO;ENCODING=BASE64;TYPE=JPEG:")
                .append(Base64.getEncoder().encodeToString(jpeg)).append(CRLF).append(CRLF);
    }

    public void appendLargePhotoType(int type) {
        single("X-IS-LARGE-AVATAR", null, null, String.valueOf(type));
    }

    public void appendFrongCardPhoto(String path) {
        single("X-IS-CARD-PHOTO", null, null, path);
    }

    public void appendBackCardPhoto(String path) {
        single("X-IS-BACK-PHOTO", null, null, path);
    }

    public void appendCardPhoto(String front, String back) {
        appendFrongCardPhoto(front);
        appendBackCardPhoto(back);
    }

    public void appendAngle(int angle) {
        single("X-IS-ANGLE", null, null, String.valueOf(angle));
    }

    public void appendBackAngle(int angle) {
        single("X-IS-BACK-ANGLE", null, null, String.valueOf(angle));
    }

    public void appendCardTemplate(String template) {
        single("X-IS-CARD-TEMPLATE", null, null, template);
    }

    // ---- the app's card data ----

    public void appendCid(String cid) {
        single("X-IS-CID", null, null, cid);
    }

    public void appendPid(String pid) {
        single("X-IS-PID", null, null, pid);
    }

    public void appendGid(String gids) {
        single("X-IS-GID", null, null, gids);
    }

    public void appendUID(String uid) {
        single("X-IS-UID", null, null, uid);
    }

    public void appendProfileKey(String key) {
        single("X-IS-PROFILE-KEY", null, null, key);
    }

    public void appendExchangeDate(String date) {
        single("EXCHANGEDATE", null, null, date);
    }

    public void appendHyperCardID(String id) {
        single("X-IS-5D-CID", null, null, id);
    }

    public void appendPyCorp(String pinyin) {
        single("X-IS-PY-CORP", null, null, pinyin);
    }

    public void appendCloudState(int state) {
        single("X-IS-CLOUD-CHECK", null, null, String.valueOf(state));
    }

    public void appendCardState(String state) {
        single("X-IS-CARD-STATE", null, null, state);
    }

    public void appendCardSource(int source) {
        single("X-IS-SOURCE", null, null, String.valueOf(source));
    }

    /** The stored "uid;cid" pair; its ';' separates the two values. */
    public void appendCardSourceID(String sourceId) {
        if (!TextUtils.isEmpty(sourceId)) {
            // split with limit -1 keeps trailing empty pieces, so "u;" becomes ["u", ""] and is
            // written back as "u;". Splitting first keeps the ';' as a field separator, because
            // escape would otherwise turn it into "\;".
            property("X-IS-SOURCE-ID", null, null, sourceId.split(";", -1));
        }
    }

    /** Creation time in milliseconds, written as VCardEntry.getTimeCreate reads it. */
    public void appendCardTime(long millis) {
        // With SUPPORT_TIME_MS false, 1234567 ms is written as "1234.567". Locale.US keeps '.' as
        // the decimal mark whatever the default locale is.
        String value = VCardConfig.SUPPORT_TIME_MS ? String.valueOf(millis)
                : String.format(java.util.Locale.US, "%.3f", millis / 1000.0);
        single("X-IS-TIME-CREATE", null, null, value);
    }

    public void appendGps(double latitude, double longitude, float accuracy) {
        // The three numbers become the three ';'-separated fields, in Java's default double and
        // float text, for example 1.5.
        property("X-IS-GPS-CREATE", null, null, String.valueOf(latitude),
                String.valueOf(longitude), String.valueOf(accuracy));
    }

    public void appendTakeAddr(double latitude, double longitude, String name) {
        property("X-IS-TAKE-ADR", null, null, String.valueOf(latitude),
                String.valueOf(longitude), name);
    }

    /** Property lines kept as read (VCardEntry's unknown data), written back unchanged. */
    public void appendUnknownData(String lines) {
        if (TextUtils.isEmpty(lines)) {
            return;
        }
        // Written raw, without escaping or encoding. CRLF is added only when the text does not
        // already end a line.
        mBuilder.append(lines);
        if (!lines.endsWith("\n")) {
            mBuilder.append(CRLF);
        }
    }

    // ---- writing ----

    private static boolean allEmpty(String... values) {
        for (String v : values) {
            if (!TextUtils.isEmpty(v)) {
                return false;
            }
        }
        return true;
    }

    private static void addCustom(List<String> types, String label) {
        if (!TextUtils.isEmpty(label)) {
            types.add("X-" + label);
        }
    }

    /** The TYPE name of type from the (code, name) pairs, else the custom label. */
    private static void typeName(List<String> types, int type, String label, Object... pairs) {
        // The pairs alternate Integer code and String name. The first matching code wins, and an
        // odd trailing element is ignored by the i + 1 bound.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if ((Integer) pairs[i] == type) {
                types.add((String) pairs[i + 1]);
                return;
            }
        }
        // With no matching code, the label is written with an "X-" prefix. An empty label adds no
        // TYPE at all.
        addCustom(types, label);
    }

    private void single(String name, List<String> types, VCardEntry.BaseData extra, String value) {
        // Absent values write no line at all, unlike the empty fields property writes inside a
        // multi-field value.
        if (!TextUtils.isEmpty(value)) {
            property(name, types, extra, value);
        }
    }

    private void property(String name, List<String> types, VCardEntry.BaseData extra, String... values) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                joined.append(';');
            }
            // Each field is escaped before joining, so a ';' inside a field becomes "\;" and only
            // the joins split the value. constructListFromValue undoes this.
            joined.append(escape(values[i] == null ? "" : values[i]));
        }
        String value = joined.toString();
        mBuilder.append(name);
        if (types != null) {
            for (String t : types) {
                mBuilder.append(";TYPE=").append(t);
            }
        }
        if (extra != null) {
            // extra's build gets the same builder here, after the TYPE parameters and before the
            // value separator.
            extra.build(mBuilder);
        }
        // The test runs on the joined, escaped value. For example, "Main St" stays plain, while a
        // line break or any non-ASCII char switches the whole value to quoted-printable.
        if (!VCardUtils.containsOnlyNonCrLfPrintableAscii(value)) {
            mBuilder.append(";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
            for (byte b : value.getBytes(UTF8)) {
                int c = b & 0xff;
                // Bytes 0x21–0x7E other than '=' are written as they are. Everything else,
                // including space, is written as "=" plus two uppercase hex digits. For example,
                // space is "=20" and é (UTF-8 C3 A9) is "=C3=A9".
                if (c >= 0x21 && c <= 0x7e && c != '=') {
                    mBuilder.append((char) c);
                } else {
                    mBuilder.append('=').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                            .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
                }
            }
        } else {
            mBuilder.append(':').append(value);
        }
        mBuilder.append(CRLF);
    }

    private static String escape(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            // Only ';' and '\' are escaped. For example, "a;b\c" becomes "a\;b\\c". Commas and
            // line breaks are left for the quoted-printable step.
            if (ch == ';' || ch == '\\') {
                sb.append('\\');
            }
            sb.append(ch);
        }
        return sb.toString();
    }
}
