package com.pelrofen.pay.google.interceptor

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch

class ConnectionInterceptor(private var billingClient: BillingClient?) : AbstractInterceptor() {
    private var setupJob: Job? = null

    constructor() : this(null)

    override suspend fun intercept(chain: Interceptor.Chain?) {
        log("start ConnectionInterceptor")

        if (billingClient == null) {
            log("mBillingClient == null")
            handleError(chain, -1)
            return
        }

        // A client that is already connected and ready skips setup and goes straight to the next
        // interceptor.
        if (billingClient?.connectionState == BillingClient.ConnectionState.CONNECTED && billingClient?.isReady == true) {
            chain?.proceed()
            return
        }

        setupJob = chain?.getScope()?.launch(Dispatchers.IO) {
            // Start the BillingClient connection setup
            startServiceConnection().collect { billingResult ->
                if (billingResult != null) {
                    val responseCode: Int = billingResult.responseCode
                    chain?.getState()?.responseCode = billingResult.responseCode
                    onResponseCode(responseCode)
                }
                // The callbackFlow never completes by itself, so cancelling after the first
                // emission ends collection and lets the join return. The job cancels itself: a
                // setup answer that comes before setupJob is assigned must end it too.
                cancel()
            }
        }

        // Wait for the job to finish
        setupJob?.join()

        // With no stored code this is -1, which matches neither branch, so the chain neither
        // proceeds nor reports an error.
        val responseCode = chain?.getState()?.responseCode ?: -1
        if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            // The error code is stored before proceeding, and onError runs only after the rest of
            // the chain.
            chain?.getState()?.eventCode = -10001
            chain?.proceed()
            handleError(chain, -10001)
        } else if (responseCode == BillingClient.BillingResponseCode.OK) {
            log("Setup successful!")
            // Continue to next interceptor if successful
            chain?.proceed()
        }
    }

    // Emits the setup result, or null when the billing service disconnects
    private suspend fun startServiceConnection(): Flow<BillingResult?> = callbackFlow {
        log("start startServiceConnection")
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                log("start onBillingSetupFinished")
                trySend(billingResult)
            }

            override fun onBillingServiceDisconnected() {
                log("onBillingServiceDisconnected")
                trySend(null)
            }
        })
        // Keeps the flow open until the collecting job is cancelled.
        awaitClose {
            log("startServiceConnection")
        }
    }

    fun getBillingClient(): BillingClient? {
        return billingClient
    }
}
