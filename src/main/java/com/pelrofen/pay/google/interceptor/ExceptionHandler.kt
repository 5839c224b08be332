package com.pelrofen.pay.google.interceptor

import android.util.Log

/**
 * A step that throws ends the chain here: the exception is logged.
 */
object ExceptionHandler {
    fun handle(e: Exception) {
        Log.e("PayChain", "interceptor failed", e)
    }
}
