package com.pelrofen.pay.base

import android.os.Bundle

/**
 * Receives the outcome of a pay action: an event code (0 bought, 60000 cancelled, ...) and its
 * data.
 */
interface PayListener {
    fun onPayResult(code: Int, result: Bundle?)
}
