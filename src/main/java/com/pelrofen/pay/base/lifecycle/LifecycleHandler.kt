/*
 * A Handler tied to a LifecycleOwner: it subscribes in init and, on ON_DESTROY, drops every
 * pending callback and message.
 */
package com.pelrofen.pay.base.lifecycle

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

/**
 * pay封装的handler,方便使用生命周期内处理handler
 */
class LifecycleHandler(looper: Looper, owner: LifecycleOwner) : Handler(looper), LifecycleObserver {

    init {
        owner.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        // A null token matches all queued items.
        removeCallbacksAndMessages(null)
    }
}
