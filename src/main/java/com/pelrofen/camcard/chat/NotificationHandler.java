/*
 * A Handler with no overrides, bound to the constructing thread's looper.
 */
package com.pelrofen.camcard.chat;

import android.os.Handler;

class NotificationHandler extends Handler {
    NotificationHandler(NotificationFragment fragment) {}
}
