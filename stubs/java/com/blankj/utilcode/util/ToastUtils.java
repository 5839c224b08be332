/*
 * Stand-in for the AndroidUtilCode library's toasts (the registry does not serve the library):
 * the members the company data module calls.
 */
package com.blankj.utilcode.util;

import android.widget.Toast;

public final class ToastUtils {

    private ToastUtils() {
    }

    /** Shows the text briefly; empty text shows nothing. */
    public static void showShort(CharSequence text) {
        if (text != null && text.length() > 0) {
            Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
