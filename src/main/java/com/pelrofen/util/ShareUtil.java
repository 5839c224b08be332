package com.pelrofen.util;

import android.content.Context;
import android.util.TypedValue;

import java.io.File;

/**
 * The application context for the util helpers (PreferenceHelper binds its preferences to it) and
 * the small text, size and file helpers of card sharing; the sharing itself is SharedCardUtil's.
 */
public class ShareUtil {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return appContext;
    }

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Appends text to a share body, followed by the link when there is one. */
    public static void appendText(StringBuilder builder, String text, String link) {
        builder.append(text);
        if (link != null && link.length() > 0) {
            builder.append('\n').append(link);
        }
    }

    /** The size in bytes of the file, or 0 when it does not exist. */
    public static long getFileSize(String path) {
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }
}
