package com.pelrofen.pay.google.interceptor

import com.pelrofen.pay.base.model.PayOrderRequest
import kotlinx.coroutines.CoroutineScope

/**
 * One step of a pay action. A step either passes the chain on (proceed) or ends it.
 */
interface Interceptor {
    suspend fun intercept(chain: Chain?)

    interface Chain {
        fun getRequest(): PayOrderRequest?
        fun getScope(): CoroutineScope
        suspend fun proceed()
        fun setState(state: ChainState?)
        fun getState(): ChainState?
    }
}
