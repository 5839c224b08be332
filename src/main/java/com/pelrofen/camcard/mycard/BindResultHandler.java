/*
 * Handles the message a successful bind posts. On what 1001 it logs an event, returns the bound
 * phone to the caller as an OK result with type 1 and the flags shown, and finishes the activity.
 * Every message, 1001 or not, then reaches the base handler.
 */
package com.pelrofen.camcard.mycard;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.pelrofen.log.LogAgent2;

class BindResultHandler extends Handler {
    final CheckBindMobileAccountActivity activity;

    BindResultHandler(CheckBindMobileAccountActivity  activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1001) {
            LogAgent2.onEvent(5239);
            Intent result = new Intent();
            result.putExtra("intent_type", 1);
            // The activity's phone is read when the message arrives, so the result carries the
            // number the screen was started with.
            result.putExtra("intent_DATA", activity.phone);
            result.putExtra("intent_is_main", false);
            result.putExtra("intent_is_bind_new", true);
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }

        super.handleMessage(msg);
    }
}
