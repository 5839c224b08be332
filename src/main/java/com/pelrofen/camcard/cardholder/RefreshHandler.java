package com.pelrofen.camcard.cardholder;

import android.os.Handler;
import android.os.Looper;

/** The group member chooser's main-thread handler: it runs the chooser's delayed index and overlay tasks. */
class RefreshHandler extends Handler {
    RefreshHandler(SelectGroupMembers activity) {
        super(Looper.getMainLooper());
    }
}
