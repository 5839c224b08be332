/*
 * Click listener that only logs an analytics event; it does not keep the activity it is given.
 */
package com.pelrofen.tsapp;

import android.view.View;

import com.pelrofen.log.LogAgent2;

class RegisterLinkClickListener implements View.OnClickListener {
    RegisterLinkClickListener(RegisterAccountActivity registerAccountActivity) {
        // No members.
    }

    @Override
    public void onClick(View v) {
        LogAgent2.logEvent(5130);
    }
}
