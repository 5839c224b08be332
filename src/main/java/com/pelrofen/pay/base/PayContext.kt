package com.pelrofen.pay.base

import android.content.Context

/**
 * The application context of the pay module, set when the module starts.
 */
object PayContext {
    @JvmField
    var app: Context? = null
}
