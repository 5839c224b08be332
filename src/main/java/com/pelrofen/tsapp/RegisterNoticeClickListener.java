/*
 * Click listener that logs the same event number as the register link listener and does nothing
 * else.
 */
package com.pelrofen.tsapp;

import android.view.View;

import com.pelrofen.log.LogAgent2;

class RegisterNoticeClickListener implements View.OnClickListener {
    RegisterNoticeClickListener(RegisterAccountActivity registerAccountActivity) {
        // No members.
    }

    @Override
    public void onClick(View v) {
        LogAgent2.logEvent(5130);
    }
}
