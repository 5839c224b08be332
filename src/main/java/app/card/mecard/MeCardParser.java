/*
 * Turns a MECARD string into a contact by rewriting each known field as a vCard 3.0 line and
 * passing the assembled card to VCard.parse. parse splits the text after the prefix at unescaped
 * semicolons, and toVCardLine maps each field name to its vCard line. unescape removes the MECARD
 * backslash escapes and escape then adds the vCard ones. Unknown fields and fields with empty
 * values are dropped.
 */
package app.card.mecard;

import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardEntry;

import java.util.ArrayList;

/**
 * Reads a MECARD text ("MECARD:N:Doe,John;TEL:123;EMAIL:a@b.example;;") by writing its fields as
 * the vCard they stand for and parsing that.
 */
public class MeCardParser {

    /** The contact of the text, or null when it is no MECARD or holds nothing. */
    public static VCardEntry parse(String text) {
        if (text == null || !text.startsWith("MECARD:")) {
            return null;
        }
        // vCard lines end in CRLF.
        StringBuilder vcard = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        int fields = 0;
        for (String field : split(text.substring("MECARD:".length()), ';')) {
            int colon = indexOfUnescaped(field, ':');
            // A field with no unescaped colon, or with an empty name, is skipped. This includes
            // the empty fields left by the closing ";;".
            if (colon <= 0) {
                continue;
            }
            // Field names are matched without regard to case.
            String name = field.substring(0, colon).toUpperCase();
            String value = field.substring(colon + 1);
            String line = toVCardLine(name, value);
            // Unknown names and empty values add nothing and do not count toward fields.
            if (line != null && value.length() > 0) {
                vcard.append(line).append("\r\n");
                fields++;
            }
        }
        // With no usable field there is no card to parse.
        if (fields == 0) {
            return null;
        }
        vcard.append("END:VCARD\r\n");
        ArrayList<VCardEntry> entries = VCard.parse(vcard.toString());
        // Only the first entry that the parser returns is used.
        return entries == null || entries.isEmpty() ? null : entries.get(0);
    }

    private static String toVCardLine(String name, String value) {
        switch (name) {
            case "N": {
                // "last,first"
                ArrayList<String> parts = split(value, ',');
                String last = unescape(parts.get(0));
                String first = parts.size() > 1 ? unescape(parts.get(1)) : "";
                // For "Doe,John" this returns "N:Doe;John;;;" followed by the line "FN:John Doe".
                // With only "Doe", FN is "Doe". Both lines together count as one field.
                return "N:" + escape(last) + ";" + escape(first) + ";;;\r\nFN:" + escape((first + " " + last).trim());
            }
            case "ADR": {
                // PO box, extended address, street, city, region, post code, country; an address of
                // one field, as most codes write it, is the street
                StringBuilder adr = new StringBuilder("ADR:");
                ArrayList<String> parts = split(value, ',');
                if (parts.size() == 1) {
                    // For "Main St 1" the parts become "", "", "Main St 1", so the result is
                    // "ADR:;;Main St 1;;;;".
                    parts.add(0, "");
                    parts.add(0, "");
                }
                for (int i = 0; i < 7; i++) {
                    if (i > 0) {
                        adr.append(';');
                    }
                    // Missing parts stay empty, and parts beyond the seventh are dropped.
                    if (i < parts.size()) {
                        adr.append(escape(unescape(parts.get(i))));
                    }
                }
                return adr.toString();
            }
            case "TEL":
            case "TEL-AV":
                return "TEL:" + escape(unescape(value));
            case "EMAIL":
            case "NOTE":
            case "URL":
            case "BDAY":
            case "NICKNAME":
            case "ORG":
            case "TITLE":
                return name + ":" + escape(unescape(value));
            default:
                return null;
        }
    }

    /** Splits at each separator that no backslash escapes; the escapes stay in the parts. */
    private static ArrayList<String> split(String text, char separator) {
        ArrayList<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A backslash stays together with the char after it, so an escaped separator never
            // causes a split. A backslash at the very end is kept as a plain char.
            if (c == '\\' && i + 1 < text.length()) {
                part.append(c).append(text.charAt(++i));
            } else if (c == separator) {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        parts.add(part.toString());
        return parts;
    }

    private static int indexOfUnescaped(String text, char c) {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\\') {
                // Skips the escaped char, so an escaped colon is not taken as the field's colon.
                i++;
            } else if (text.charAt(i) == c) {
                return i;
            }
        }
        return -1;
    }

    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                c = text.charAt(++i);
            }
            out.append(c);
        }
        return out.toString();
    }

    private static String escape(String text) {
        // The backslash is doubled first, so the backslashes added before ; and , are not doubled
        // again.
        return text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }
}
