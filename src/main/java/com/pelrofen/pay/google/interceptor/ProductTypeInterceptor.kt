/*
 * Stops the purchase chain with event -1 when there is no billing client, or when a subscription
 * is requested and the store's feature check does not answer OK. Otherwise it passes the chain on
 * unchanged.
 */
package com.pelrofen.pay.google.interceptor

import com.android.billingclient.api.BillingClient

/**
 * Checks that the store supports the product type: subscriptions (type 2) need the store's
 * subscription feature.
 */
class ProductTypeInterceptor(private var billingClient: BillingClient?, private val productType: Int) : AbstractInterceptor() {

    override suspend fun intercept(chain: Interceptor.Chain?) {
        log("start ProductTypeInterceptor productType = $productType")
        val client = billingClient
        if (client == null) {
            log("mBillingClient == null")
            handleError(chain, -1)
            return
        }
        // One-time products, which are every type except 2, skip the feature check.
        if (productType == 2) {
            val code = client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode
            if (code != BillingClient.BillingResponseCode.OK) {
                reportError(code)
                // The store's code goes into the chain state as the response code next to event
                // -1, so the final step can report why the purchase stopped.
                handleError(chain, -1, code)
                return
            }
        }
        chain?.proceed()
    }
}
