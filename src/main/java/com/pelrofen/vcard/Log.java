/*
 * Thin static wrappers over android.util.Log at the debug, info, warn and error levels.
 * String.valueOf turns a null message into the text null, and each method returns
 * android.util.Log's result.
 */
package com.pelrofen.vcard;

/**
 * Logging of the vCard code; writes to android.util.Log.
 */
public class Log {

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, String.valueOf(msg));
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, String.valueOf(msg));
    }

    public static int w(String tag, String msg) {
        return android.util.Log.w(tag, String.valueOf(msg));
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, String.valueOf(msg));
    }
}
