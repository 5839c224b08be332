/*
 * Reads the shared chain state, builds a result Bundle with the product type and an error message,
 * and reports the event code and Bundle to the listener on the main thread.
 */
package com.pelrofen.pay.google.interceptor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.pelrofen.pay.base.PayListener

class SubmitEventInterceptor(
    private var listener: PayListener?,
    private val productType: Int,
) : AbstractInterceptor() {

    override suspend fun intercept(chain: Interceptor.Chain?) {
        log("start SubmitEventInterceptor")
        if (chain == null) return
        val errorCode = chain.getState()?.responseCode
        val event = chain.getState()?.eventCode
        val errorMessage = getErrorMessage(errorCode)
        // The state's own Bundle is reused, so the keys added below also land in that shared
        // object; a missing Bundle is replaced by a fresh one.
        val result = chain.getState()?.bundle ?: Bundle()
        result.putInt("PAY_PRODUCT_TYPE", productType)
        val errorResultMessage = "errorCode = $errorCode errorMsg = $errorMessage"
        result.putString("PAY_RESULT_ERROR_MESSAGE", errorResultMessage)
        log("responseCode = $errorCode eventCode = $event errorMsg = $errorMessage")
        withContext(Dispatchers.Main) {
            // When there is no event code, the listener is never called.
            event?.let {
                notifyListener(it, result)
            }
        }
    }

    private fun notifyListener(code: Int, result: Bundle) {
        listener?.let {
            it.onPayResult(code, result)
        }
    }
}
