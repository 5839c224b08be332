/*
 * Walks a list of interceptors in order, giving each one a fresh chain at the next index that
 * shares the same ChainState object, scope and context.
 */
package com.pelrofen.pay.google.interceptor

import android.content.Context
import com.pelrofen.pay.base.model.PayOrderRequest
import kotlinx.coroutines.CoroutineScope

class RealInterceptorChain(
    private val interceptors: List<Interceptor>,
    private val scope: CoroutineScope,
    private var state: ChainState? = ChainState(),
    private val request: PayOrderRequest? = null,
    private val index: Int = 0,
    private val context: Context? = null,
) : Interceptor.Chain {

    private suspend fun proceedWithRequest(index: Int, newRequest: PayOrderRequest?) {
        if (index >= interceptors.size) return
        // A zero eventCode means keep going. Any other value skips the rest and hands this chain
        // straight to the last interceptor; for example, with three interceptors, a nonzero code
        // set during the first jumps to the third.
        if (this.state?.eventCode == 0) {
            // Call next interceptor
            val next = RealInterceptorChain(
                interceptors, scope, state, newRequest, index + 1, context
            )
            val interceptor = interceptors[index]
            try {
                interceptor.intercept(next)
            } catch (e: Exception) {
                // Exceptions from the current interceptor go to ExceptionHandler and the walk
                // stops there; the jump branch below has no such catch.
                ExceptionHandler.handle(e)
            }
        } else {
            // Otherwise jump straight to the last interceptor
            val interceptor = interceptors[interceptors.size - 1]
            interceptor.intercept(this)
        }
    }

    override fun getRequest(): PayOrderRequest? {
        return request
    }

    override fun getScope(): CoroutineScope {
        return scope
    }

    override suspend fun proceed() {
        proceedWithRequest(index, request)
    }

    override fun setState(state: ChainState?) {
        this.state = state
    }

    override fun getState(): ChainState? {
        return this.state
    }
}
