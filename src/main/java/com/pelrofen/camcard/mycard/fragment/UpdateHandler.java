/*
 * Handler with no custom message handling, used to run posted Runnables on its Looper's thread.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

final class UpdateHandler extends Handler {

    @Override
    public final void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
    }
}
