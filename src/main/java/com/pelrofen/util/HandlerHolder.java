package com.pelrofen.util;

import android.os.Handler;

/**
 * Holds the main-thread handler that a screen hands over when it starts.
 */
public class HandlerHolder {
    private static Handler handler;

    public static void init(Handler h) {
        handler = h;
    }
}
