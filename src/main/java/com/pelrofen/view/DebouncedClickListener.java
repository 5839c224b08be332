/*
 * Forwards a click to onDebouncedClick only if 100 ms or more have passed since the last forwarded
 * click; quicker clicks are logged and dropped.
 */
package com.pelrofen.view;

import android.view.View;

import com.pelrofen.camcard.Util;

/**
 * 防抖动的click listener
 *
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private static final String TAG = "A";

    private long lastClickTime;

    @Override
    public void onClick(View v) {
        final long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 100) {
            Util.d(TAG, "clicked too quickly!!!!");
            return;
        }

        // Only accepted clicks update the timestamp, so dropped clicks do not extend the 100 ms
        // window.
        lastClickTime = currentTimeMillis;
        onDebouncedClick(v);
    }

    public abstract void onDebouncedClick(View v);
}
