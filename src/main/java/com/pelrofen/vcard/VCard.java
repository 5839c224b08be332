/*
 * Every parse overload ends in parse(byte[], int, int). It decodes the bytes as ISO-8859-1 so each
 * byte stays one char, joins continuation lines in unfold, and groups top-level cards by their
 * BEGIN and END lines. buildEntry then finds the version, turns each logical line into a reused
 * VCardEntry.Property through readProperty, and calls consolidateFields once at the end. Only
 * readProperty turns the raw chars back into bytes and decodes them with the line's charset,
 * quoted-printable or base64.
 */
package com.pelrofen.vcard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Reads vCard text (2.1 and 3.0) into VCardEntry objects, one per BEGIN:VCARD ... END:VCARD.
 * Folded lines, quoted-printable and base64 values and the CHARSET parameter are handled; a
 * value without CHARSET is UTF-8.
 */
public class VCard {

    private static final String LOG_TAG = "VCard";
    private static final Charset RAW = Charset.forName("ISO-8859-1");
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** Properties whose value holds several ';'-separated parts. */
    private static final List<String> STRUCTURED = java.util.Arrays.asList("N", "ADR", "ORG",
            "X-IS-PY-NAME", "X-IS-SOURCE-ID", "X-IS-GPS-CREATE", "X-IS-TAKE-ADR");

    public static ArrayList<VCardEntry> parse(String text) {
        if (text == null) {
            return new ArrayList<VCardEntry>();
        }
        // UTF-8 bytes match the default charset that readProperty applies, so text without CHARSET
        // comes back unchanged.
        return parse(text.getBytes(UTF8));
    }

    public static ArrayList<VCardEntry> parse(byte[] data) {
        if (data == null) {
            return new ArrayList<VCardEntry>();
        }
        return parse(data, 0, data.length);
    }

    /** Reads the stream to its end; what was read before a read error is still parsed. */
    public static ArrayList<VCardEntry> parse(InputStream in) {
        // A null stream gives an empty result through the empty byte array.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int len;
            try {
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "read failed: " + e);
            }
        }
        return parse(out.toByteArray());
    }

    public static ArrayList<VCardEntry> parse(byte[] data, int offset, int length) {
        ArrayList<VCardEntry> entries = new ArrayList<VCardEntry>();
        if (data == null) {
            return entries;
        }
        // ISO-8859-1 maps each byte to one char and back, so the raw bytes survive until each
        // line's charset is known. For example, UTF-8 bytes C3 A9 become two chars here and the
        // single char é again in readProperty.
        List<String> lines = unfold(new String(data, offset, length, RAW));
        List<String> card = null;
        // Counts open BEGIN lines, so the END of a nested card does not close the outer one. A
        // card that is never closed by an END is dropped.
        int depth = 0;
        for (String line : lines) {
            String upper = line.trim().toUpperCase();
            if (upper.equals("BEGIN:VCARD")) {
                depth++;
                if (depth == 1) {
                    card = new ArrayList<String>();
                }
                continue;
            }
            if (upper.equals("END:VCARD")) {
                depth--;
                // Only the END that returns depth to 0 builds an entry.
                if (depth == 0 && card != null) {
                    entries.add(buildEntry(card));
                    card = null;
                }
                // A stray END before any BEGIN is clamped to 0, so the next card still opens at
                // depth 1.
                if (depth < 0) {
                    depth = 0;
                }
                continue;
            }
            // lines of a nested card (AGENT) are skipped
            if (depth == 1 && card != null) {
                card.add(line);
            }
        }
        return entries;
    }

    /** The first card of the data, or null when it holds none. */
    public static VCardEntry parseOneCard(byte[] data) {
        ArrayList<VCardEntry> entries = parse(data);
        return entries.isEmpty() ? null : entries.get(0);
    }

    /** Joins folded lines, quoted-printable soft line breaks and base64 continuation lines. */
    private static List<String> unfold(String text) {
        // Splits on CRLF, CR or LF. The -1 limit keeps trailing empty strings, which are skipped
        // below.
        String[] physical = text.split("\r\n|\r|\n", -1);
        List<String> lines = new ArrayList<String>();
        StringBuilder current = null;
        int mode = 0; // 1: quoted-printable, 2: base64
        for (String line : physical) {
            if (current != null) {
                // A quoted-printable soft break drops the trailing '=' and appends the next
                // physical line as is. For example, 'NOTE;ENCODING=QUOTED-PRINTABLE:ab=' followed
                // by 'cd' gives '...:abcd'.
                if (mode == 1 && current.length() > 0 && current.charAt(current.length() - 1) == '=') {
                    current.setLength(current.length() - 1);
                    current.append(line);
                    continue;
                }
                // Standard folding drops one leading space or tab; base64 lines are trimmed whole
                // instead.
                if (line.length() > 0 && (line.charAt(0) == ' ' || line.charAt(0) == '\t')) {
                    current.append(mode == 2 ? line.trim() : line.substring(1));
                    continue;
                }
                // Base64 data may continue on lines without leading space; a line holding ':' is
                // taken as the next property.
                if (mode == 2 && line.length() > 0 && line.indexOf(':') < 0) {
                    current.append(line.trim());
                    continue;
                }
                // Any other line ends the current logical line, so a blank line also ends a base64
                // value.
                lines.add(current.toString());
                current = null;
            }
            if (line.length() == 0) {
                continue;
            }
            current = new StringBuilder(line);
            int colon = line.indexOf(':');
            // The mode comes from the header before the first ':' of the line that starts a
            // property, and it stays in force for that line's continuations.
            String header = (colon < 0 ? line : line.substring(0, colon)).toUpperCase();
            if (header.contains("QUOTED-PRINTABLE")) {
                mode = 1;
            } else if (header.contains("BASE64") || header.contains("ENCODING=B")) {
                mode = 2;
            } else {
                mode = 0;
            }
        }
        if (current != null) {
            lines.add(current.toString());
        }
        return lines;
    }

    private static VCardEntry buildEntry(List<String> lines) {
        // The version is scanned before any property is read, because splitting and unescaping
        // depend on it. Only a VERSION value starting with 3 sets FLAG_V30; 2.1 or any other value
        // keeps the default.
        int vcardType = VCardConfig.VCARD_TYPE_DEFAULT;
        for (String line : lines) {
            String upper = line.toUpperCase();
            if (upper.startsWith("VERSION:") && upper.substring(8).trim().startsWith("3")) {
                vcardType |= VCardConfig.FLAG_V30;
            }
        }
        VCardEntry entry = new VCardEntry(vcardType);
        VCardEntry.Property property = new VCardEntry.Property();
        for (String line : lines) {
            // One Property object serves every line; clearing it keeps the previous line's name,
            // parameters and values from carrying over.
            property.clear();
            if (readProperty(line, vcardType, property)) {
                entry.addProperty(property);
            }
        }
        // Runs once, after all properties are added.
        entry.consolidateFields();
        return entry;
    }

    /** Fills property from one logical line; false when the line is no property. */
    private static boolean readProperty(String line, int vcardType, VCardEntry.Property property) {
        int colon = line.indexOf(':');
        // A line with no colon, or a colon at position 0 (no name), is skipped.
        if (colon <= 0) {
            return false;
        }
        String[] headerParts = line.substring(0, colon).split(";");
        String name = headerParts[0].trim();
        // Drops a group prefix: 'item1.TEL' becomes 'TEL'.
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            name = name.substring(dot + 1);
        }
        name = name.toUpperCase();
        property.setPropertyName(name);

        String encoding = null;
        String charset = null;
        for (int i = 1; i < headerParts.length; i++) {
            String param = headerParts[i].trim();
            if (param.length() == 0) {
                continue;
            }
            int eq = param.indexOf('=');
            String key;
            String value;
            // Bare 2.1 parameters: the encoding words become ENCODING and anything else becomes
            // TYPE. So 'TEL;WORK;VOICE' yields TYPE WORK and TYPE VOICE.
            if (eq < 0) {
                value = param;
                String upper = param.toUpperCase();
                key = (upper.equals("QUOTED-PRINTABLE") || upper.equals("BASE64")
                        || upper.equals("8BIT") || upper.equals("7BIT")) ? "ENCODING" : "TYPE";
            } else {
                key = param.substring(0, eq).trim().toUpperCase();
                value = param.substring(eq + 1).trim();
            }
            if (key.equals("TYPE")) {
                // A comma list splits into separate TYPE parameters, so 'TYPE=work,voice' gives
                // WORK and VOICE. Only an X- prefix is uppercased: 'x-Home' becomes 'X-Home'.
                for (String type : value.split(",")) {
                    type = stripQuotes(type.trim());
                    if (type.length() > 0) {
                        // custom labels (X-...) keep their case
                        property.addParameter("TYPE", type.regionMatches(true, 0, "X-", 0, 2)
                                ? "X-" + type.substring(2) : type.toUpperCase());
                    }
                }
                continue;
            }
            value = stripQuotes(value);
            if (key.equals("ENCODING")) {
                encoding = value.toUpperCase();
            } else if (key.equals("CHARSET")) {
                charset = value;
            }
            // Every other parameter, ENCODING and CHARSET included, is kept with its quotes
            // stripped.
            property.addParameter(key, value);
        }

        String raw = line.substring(colon + 1);
        Charset cs = UTF8;
        // An unknown or malformed charset name is only logged, and UTF-8 is kept.
        if (charset != null) {
            try {
                cs = Charset.forName(charset);
            } catch (Exception e) {
                Log.w(LOG_TAG, "unknown charset " + charset);
            }
        }
        String value;
        // Both BASE64 and the 3.0 form B decode into the property's bytes. The trimmed encoded
        // text is still added as the value, and true is returned even when decoding fails, leaving
        // the bytes unset.
        if ("BASE64".equals(encoding) || "B".equals(encoding)) {
            try {
                // The MIME decoder skips characters outside the base64 alphabet, such as spaces
                // left over from unfolding.
                property.setPropertyBytes(Base64.getMimeDecoder().decode(raw.trim()));
            } catch (IllegalArgumentException e) {
                Log.w(LOG_TAG, "bad base64 in " + name);
            }
            property.addToPropertyValueList(raw.trim());
            return true;
        } else if ("QUOTED-PRINTABLE".equals(encoding)) {
            value = new String(decodeQuotedPrintable(raw), cs);
        } else {
            // Re-encoding with ISO-8859-1 restores the original bytes before they are decoded with
            // the line's charset.
            value = new String(raw.getBytes(RAW), cs);
        }

        // Structured properties are split into parts by VCardUtils; any other value is unescaped
        // as a single value.
        if (STRUCTURED.contains(name)) {
            for (String part : VCardUtils.constructListFromValue(value, vcardType)) {
                property.addToPropertyValueList(part);
            }
        } else {
            property.addToPropertyValueList(unescape(value, vcardType));
        }
        return true;
    }

    private static String stripQuotes(String s) {
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    private static byte[] decodeQuotedPrintable(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = text.getBytes(RAW);
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            // An '=' needs two following bytes to be decoded. For example, '=41' gives 'A', while
            // '=4' at the end, or '=ZZ', is copied as is.
            if (b == '=' && i + 2 < bytes.length) {
                int hi = Character.digit(bytes[i + 1], 16);
                int lo = Character.digit(bytes[i + 2], 16);
                if (hi >= 0 && lo >= 0) {
                    out.write((hi << 4) | lo);
                    i += 2;
                    continue;
                }
            }
            out.write(b);
        }
        return out.toByteArray();
    }

    /** Undoes the escapes of a single value: "\;" and "\\", and in 3.0 also "\n" and "\,". */
    private static String unescape(String value, int vcardType) {
        // With no backslash, the value is returned as given.
        if (value.indexOf('\\') < 0) {
            return value;
        }
        StringBuilder builder = new StringBuilder();
        final boolean v30 = VCardConfig.isVersion30(vcardType);
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            // A trailing backslash is kept. An unknown escape, such as a backslash before t, keeps
            // both chars, and in 2.1 an escaped comma stays as written.
            if (ch == '\\' && i < value.length() - 1) {
                char next = value.charAt(i + 1);
                if (next == ';' || next == '\\') {
                    builder.append(next);
                    i++;
                    continue;
                }
                if (v30 && (next == 'n' || next == 'N')) {
                    builder.append('\n');
                    i++;
                    continue;
                }
                // In 3.0 an escaped ':' is unescaped as well, the same as ','.
                if (v30 && (next == ',' || next == ':')) {
                    builder.append(next);
                    i++;
                    continue;
                }
            }
            builder.append(ch);
        }
        return builder.toString();
    }
}
