/*
 * Helpers that turn values into text, either a byte array into an X'..' hex blob literal or a glob
 * pattern into an anchored regular expression string.
 */
package pl.com.vallefen.sqlitestudioremote.util;

import app.util.AppUtils;

public class SqlTextUtils {

    public static String APP_NAME =  "SQLiteStudioRemote";
    
    /** Hex digits used to encode byte arrays. */
    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHexBlobLiteral(byte[] bytes) {
        StringBuilder hex = AppUtils.newBuilderOf("X'");
        // Each byte takes two hex characters, so an empty array yields X''.
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes 255 and encodes as "FF"
            // instead of giving a negative table index.
            int byteHex = (int)bytes[i] & 0xFF;
            chars[i*2] = HEX_DIGITS[byteHex >>> 4];
            chars[i*2+1] = HEX_DIGITS[byteHex & 0xF];
        }
  
        return hex.append(new String(chars)).append("'").toString();
    }

    public static String globToRegex(String globPattern) {
        String regexPattern = "^";
        // For example, "*.db" becomes "^.*\.db$". Only backslash and dot are escaped, and every
        // other character is copied through as typed.
        for (int i = 0; i < globPattern.length(); i++) {
            char currentChar = globPattern.charAt(i);
            switch (currentChar) {
                case '\\': 
                    regexPattern = AppUtils.concatTwo(regexPattern, "\\\\"); 
                    break;
                case '.': 
                    regexPattern = AppUtils.concatTwo(regexPattern, "\\."); 
                    break;
                case '?': 
                    regexPattern = regexPattern + "."; 
                    break;
                case '*': 
                    regexPattern = AppUtils.concatTwo(regexPattern, ".*"); 
                    break;
                default: 
                    regexPattern = regexPattern + currentChar;
            } 
        } 
        // The closing anchor, with the opening ^, means a match must cover the whole input.
        return regexPattern + "$";
    }
    
}
