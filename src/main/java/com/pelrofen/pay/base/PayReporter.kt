package com.pelrofen.pay.base

import android.util.Log

/**
 * Logs pay failures worth a look, such as a product the store cannot describe.
 */
object PayReporter {
    fun reportProductError(productId: String?, message: String) {
        Log.w("PayReporter", "product $productId: $message")
    }
}
