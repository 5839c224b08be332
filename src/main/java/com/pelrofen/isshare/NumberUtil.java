package com.pelrofen.isshare;

/** Number parsing that tolerates the loose text that servers and notes send. */
public class NumberUtil {

    private NumberUtil() {
    }

    /** The number in text, trimmed ("120" gives 120); null, empty or not a number gives 0. */
    public static long parseLong(String text) {
        if (text == null) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
