package com.pelrofen.camcard.entity;

/**
 * Completions of an e-mail address being typed: the text up to its "@" joined with common mail
 * domains.
 */
public class EmailSuggestions {

    static final String[] DOMAINS = {
            "gmail.com", "outlook.com", "hotmail.com", "yahoo.com", "icloud.com",
            "qq.com", "163.com", "126.com", "sina.com" };

    public static String[] getSuggestions(String typed) {
        String prefix = typed == null ? "" : typed.trim();
        int at = prefix.indexOf('@');
        if (at >= 0) {
            prefix = prefix.substring(0, at);
        }
        String[] result = new String[DOMAINS.length];
        for (int i = 0; i < DOMAINS.length; i++) {
            result[i] = prefix + "@" + DOMAINS[i];
        }
        return result;
    }

    public static String[] build(String typed) {
        return getSuggestions(typed);
    }
}
