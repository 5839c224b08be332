package com.pelrofen.pay.base

import android.os.Bundle
import android.util.Log
import com.pelrofen.pay.google.interceptor.AbstractInterceptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * Base of a pay channel: the listener that gets the results, logging, and the scope the channel's
 * work runs in.
 */
abstract class PurchaseHelper : CoroutineScope {
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    var payListener: PayListener? = null

    abstract fun getLogTag(): String

    abstract fun consumePurchase(productType: Int, inAppPurchaseData: String?, inAppDataSignature: String?)

    abstract fun getPurchases(productType: Int)

    /** Interceptors a channel adds before the purchase flow starts; none by default. */
    open fun getExtraInterceptors(): List<AbstractInterceptor>? = null

    fun log(message: String?) {
        Log.d(getLogTag(), message ?: "null")
    }

    fun notifyResult(code: Int, result: Bundle?) {
        payListener?.onPayResult(code, result)
    }
}
