package com.pelrofen.pay.google.interceptor

import android.app.Activity
import com.android.billingclient.api.BillingClient

/**
 * First step of a purchase: the screen that starts the store's purchase flow must still be there.
 */
class PayActivityInterceptor(private val activity: Activity?, private var billingClient: BillingClient?) : AbstractInterceptor() {

    override suspend fun intercept(chain: Interceptor.Chain?) {
        log("start PayActivityInterceptor")
        if (activity == null || activity.isFinishing) {
            log("pay activity is gone")
            handleError(chain, -1)
            return
        }
        chain?.proceed()
    }
}
