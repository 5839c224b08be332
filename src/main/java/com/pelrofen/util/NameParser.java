package com.pelrofen.util;

import android.content.Context;
import android.text.TextUtils;

import com.pelrofen.camcard.Util;

/**
 * Splits a name typed as one display name into its parts, the reverse of
 * Util.buildDisplayName: a CJK name is "family given" (the family name its first character when
 * no space separates them), a Latin name is "given [middle ...] family".
 */
public class NameParser {

    /**
     * The parts of the display name as {first (given), middle, last (family)}, each "" when
     * absent; null for an empty name.
     */
    public static String[] parseName(Context context, String displayName) {
        String name = Util.normalizeName(displayName);
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String first = "";
        String middle = "";
        String last = "";
        String[] tokens = name.split(" ");
        if (Util.isCjk(name)) {
            if (tokens.length > 1) {
                last = tokens[0];
                first = name.substring(tokens[0].length() + 1);
            } else if (name.length() > 1) {
                last = name.substring(0, 1);
                first = name.substring(1);
            } else {
                first = name;
            }
        } else if (tokens.length == 1) {
            first = name;
        } else {
            first = tokens[0];
            last = tokens[tokens.length - 1];
            if (tokens.length > 2) {
                middle = name.substring(first.length() + 1, name.length() - last.length() - 1);
            }
        }
        return new String[] {first, middle, last};
    }
}
