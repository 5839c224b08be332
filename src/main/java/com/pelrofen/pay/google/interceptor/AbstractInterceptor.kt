package com.pelrofen.pay.google.interceptor

import android.os.Bundle
import android.util.Log
import com.android.billingclient.api.BillingClient

/**
 * Base of the steps: logging, the store's product type names, error texts, and ending the chain
 * with an event.
 */
abstract class AbstractInterceptor : Interceptor {

    fun log(message: String?) {
        Log.d("PurchaseHelper-GooglePay", message ?: "null")
    }

    /** Product type 2 is a subscription, every other type a one-time product. */
    fun skuTypeOf(productType: Int): String =
        if (productType == 2) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP

    fun getErrorMessage(code: Int?): String = when (code) {
        BillingClient.BillingResponseCode.OK -> "OK"
        BillingClient.BillingResponseCode.USER_CANCELED -> "User has cancelled Purchase!"
        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "Billing service is not available for purchase"
        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "Billing unavailable. Make sure your Google Play app is setup correctly"
        BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "Product is not available for purchase"
        BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "Billing unavailable. DEVELOPER_ERROR"
        BillingClient.BillingResponseCode.ERROR -> "fatal error during API action"
        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "Failure to purchase since item is already owned"
        BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> "Failure to consume since item is not owned"
        BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "Billing feature is not supported on your device"
        BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> "Billing service is disconnected"
        BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> "Billing service timeout occurred"
        else -> "Billing unavailable. Please check your device"
    }

    /** A store answer other than OK is logged with its text. */
    fun reportError(code: Int?) {
        log("store error $code: ${getErrorMessage(code)}")
    }

    fun onResponseCode(code: Int) {
        if (code != BillingClient.BillingResponseCode.OK) {
            reportError(code)
        }
    }

    /**
     * Ends the chain with an event (an error, or a final result such as 60259 consumed): the event,
     * the store's code and the data go to the last step, which reports them.
     */
    suspend fun handleError(chain: Interceptor.Chain?, responseCode: Int, googleErrorCode: Int? = null, bundle: Bundle? = null) {
        if (chain == null) return
        val state = chain.getState() ?: ChainState().also { chain.setState(it) }
        state.eventCode = responseCode
        state.responseCode = googleErrorCode
        if (bundle != null) {
            state.bundle = bundle
        }
        chain.proceed()
    }
}
