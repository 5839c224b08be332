/*
 * Stateless static helpers: HTTP method checks, a status-to-flag mapping, UTF-8 URL encoding and
 * decoding, and query parsing into a key-sorted TreeMap. They also pack and unpack 16-bit, 32-bit
 * and double values in byte arrays, low byte first, so bytesToInt undoes intToBytes. Further
 * helpers do RFC 3986 escaping on top of URLEncoder, throw jxl's AssertionFailed, and format jxl
 * cell references. No method keeps state, so they can be called in any order.
 */
package pelrofen.com.payment;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.TreeMap;

import jxl.common.AssertionFailed;

public final class NetUtils {
    /**
     * Returns true for the methods of {@link #permitsRequestBody(String)} and for
     * OPTIONS, DELETE, PROPFIND, MKCOL and LOCK.
     */
    public static boolean requiresRequestBody(String method) {
        // equals is called on the argument, so a null method throws NullPointerException, and
        // matching is case-sensitive, so "post" gives false.
        return permitsRequestBody(method)
                || method.equals("OPTIONS")
                || method.equals("DELETE")
                || method.equals("PROPFIND")
                || method.equals("MKCOL")
                || method.equals("LOCK");
    }

    /**
     * Returns true for the methods that carry a request body.
     */
    public static boolean permitsRequestBody(String method) {
        return method.equals("POST")
                || method.equals("PUT")
                || method.equals("PATCH")
                || method.equals("PROPPATCH") // WebDAV
                || method.equals("REPORT"); // CalDAV/CardDAV (defined in WebDAV Versioning)
    }

    /** Maps an HTTP status code to 0 for 2xx and 4xx, and to 1 for everything else. */
    public static int toRedirectFlag(int response) {
        if (response >= 200 && response <= 299) {
            return 0;
        }
        if (response >= 300 && response <= 399) {
            return 1;
        }
        if (response >= 400 && response <= 499) {
            return 0;
        }
        // Reached for 1xx, 5xx and anything outside 100..599, e.g. 503, 101 or -1 all yield 1.
        return 1;
    }

    public static String userAgent() {
        return "okhttp/3.9.1";
    }

    public static String urlDecode(String s) {
        try {
            // A null input yields "" rather than null; '+' decodes to a space, and a malformed %
            // escape makes URLDecoder throw IllegalArgumentException, which is not caught here.
            return s != null ? URLDecoder.decode(s, "UTF8") : "";
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e); // Should be impossible.
        }
    }

    public static String urlEncode(String s) {
        try {
            // URLEncoder turns a space into '+', keeps letters, digits, '.', '-', '*' and '_', and
            // escapes everything else, '~' included, as %XX of its UTF-8 bytes; toRfc3986 depends
            // on this.
            return s != null ? URLEncoder.encode(s, "UTF8") : "";
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e); // Should be impossible.
        }
    }

    public static TreeMap<String, String> parseQuery(URI uri, boolean decode) {
        // The raw query keeps percent escapes intact, so only the decode flag controls decoding; a
        // URI without a query gives an empty map.
        return parseQuery(uri.getRawQuery(), decode);
    }

    public static void assertTrue(boolean b) {
        if (!b) throw new AssertionFailed();
    }

    public static void assertTrueWithMessage(boolean b, String message) {
        if (!b) throw new AssertionFailed(message);
    }

    public static TreeMap<String, String> parseQuery(String query, boolean decode) {
        // A repeated key keeps its last value, e.g. "a=1&a=2" yields {a=2}.
        TreeMap<String, String> result = new TreeMap<String, String>();
        if (query != null) {
            for (String part : query.split("&")) {
                // split drops trailing empty strings, so "k=" becomes ["k"] and is stored as k
                // with an empty value; "k=v=w" has three parts and likewise stores k with an empty
                // value.
                String[] keyValue = part.split("=");
                if (keyValue.length == 2) {
                    if (decode) {
                        result.put(urlDecode(keyValue[0]), urlDecode(keyValue[1]));
                    } else {
                        result.put(keyValue[0], keyValue[1]);
                    }
                } else {
                    // Skips empty segments such as the one between "&&"; "=v" splits into ["",
                    // "v"] and is stored under the empty key above.
                    if (!TextUtils.isEmpty(keyValue[0])) {
                        if (decode) {
                            result.put(urlDecode(keyValue[0]), "");
                        } else {
                            result.put(keyValue[0], "");
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * b1 is the lowest byte, e.g. 0x01, 0x02, 0x03, 0x04 gives 0x04030201; a b4 of 0x80 or more
     * makes the result negative.
     */
    public static int bytesToInt(byte b1, byte b2, byte b3, byte b4) {
        return bytesToUnsignedShort(b1, b2) | bytesToUnsignedShort(b3, b4) << 16;
    }

    public static int bytesToUnsignedShort(byte b1, byte b2) {
        // Masking with 0xFF stops sign extension, so byte -1 contributes 255 and the result lies
        // in 0..65535.
        return b1 & 0xFF | ((b2 & 0xFF) << 8);
    }

    public static byte[] intToBytes(final int i) {
        byte[] b = new byte[4];
        writeShort(0x0000FFFF & i, b, 0);
        // The arithmetic shift can leave sign bits above bit 15, but writeShort keeps only the low
        // 16 bits, e.g. -1 writes FF FF FF FF.
        writeShort((0xFFFF0000 & i) >> 16, b, 2);
        return b;
    }

    public static void writeShort(final int i, byte[] byteArray, int offset) {
        byteArray[offset + 0] = (byte) (0x000000FF & i);
        byteArray[offset + 1] = (byte) ((0x0000FF00 & i) >> 8);
    }

    public static void writeInt(final int i, byte[] byteArray, int offset) {
        byte[] b = intToBytes(i);
        byteArray[offset + 0] = b[0];
        byteArray[offset + 1] = b[1];
        byteArray[offset + 2] = b[2];
        byteArray[offset + 3] = b[3];
    }

    public static short bytesToShort(byte b1, byte b2) {
        // Same byte order as bytesToUnsignedShort, but the short cast makes 0xFF, 0xFF come out as
        // -1 instead of 65535.
        short s = (short) (b1 & 0xFF);
        short s1 = (short) (b2 & 0xFF);
        s1 <<= 8;
        return (short) (s | s1);
    }

    public static void writeDouble(final double v, byte[] byteArray, int offset) {
        // Stores the IEEE 754 bit pattern low byte first in eight positions from offset; each byte
        // cast keeps only the low 8 bits, so the sign extension of the last shift never reaches
        // the stored byte.
        long l = Double.doubleToLongBits(v);
        byteArray[offset + 0] = (byte) (0x00000000000000FFL & l);
        byteArray[offset + 1] = (byte) ((0x000000000000FF00L & l) >> 8);
        byteArray[offset + 2] = (byte) ((0x0000000000FF0000L & l) >> 16);
        byteArray[offset + 3] = (byte) ((0x00000000FF000000L & l) >> 24);
        byteArray[offset + 4] = (byte) ((0x000000FF00000000L & l) >> 32);
        byteArray[offset + 5] = (byte) ((0x0000FF0000000000L & l) >> 40);
        byteArray[offset + 6] = (byte) ((0x00FF000000000000L & l) >> 48);
        byteArray[offset + 7] = (byte) ((0xFF00000000000000L & l) >> 56);
    }

    public static double readDouble(byte[] byteArray, int offset) {
        int i = bytesToInt(byteArray[offset + 0], byteArray[offset + 1], byteArray[offset + 2], byteArray[offset + 3]);
        int j = bytesToInt(byteArray[offset + 4], byteArray[offset + 5], byteArray[offset + 6], byteArray[offset + 7]);
        boolean sign = (0x80000000 & j) != 0;
        long lv = 0x7FFFFFFF & j;
        // j is the high word: its sign bit is cleared here and restored by negation below, and
        // adding 2^32 reads a negative low word i as unsigned. For 1.0, i = 0 and j = 0x3FF00000,
        // so lv = 0x3FF0000000000000 and the result is 1.0.
        lv = lv * 0x100000000L + (i < 0 ? i + 0x100000000L : i);
        double val = Double.longBitsToDouble(lv);
        return sign ? -val : val;
    }

    /**
     * A literal '+' in the input is already escaped by URLEncoder as %2B, so each remaining '+'
     * stands for a space. Example: "a b*~" encodes to "a+b*%7E" and becomes "a%20b%2A~".
     */
    public static String toRfc3986(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        String encoded = urlEncode(s);
        int limit = encoded.length();
        for (int i = 0; i < limit; i++) {
            char c = encoded.charAt(i);
            if (c == '*') {
                builder.append("%2A");
            } else if (c == '+') {
                builder.append("%20");
            } else if (c == '%' && i + 2 < limit && encoded.charAt(i + 1) == '7' && encoded.charAt(i + 2) == 'E') {
                builder.append('~');
                i += 2;
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    public static String formatCellRef(jxl.Cell cell) {
        // Builds A1-style text from jxl's zero-based column and row, e.g. column 0, row 0 gives
        // "A1".
        return jxl.biff.CellReferenceHelper.getCellReference(cell.getColumn(), cell.getRow());
    }
}
