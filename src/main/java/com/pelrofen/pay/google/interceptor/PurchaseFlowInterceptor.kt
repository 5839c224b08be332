/*
 * Builds the billing flow parameters from the ChainState that earlier steps filled, then launches
 * the store's purchase screen. It uses ProductDetails when present and falls back to the older
 * SkuDetails. The chain ends with event -1 when the client or chain is missing, when neither
 * product is set, or when the launch is refused.
 */
package com.pelrofen.pay.google.interceptor

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Starts the store's purchase flow for the product found earlier in the chain, with the buyer's
 * ids and, for a subscription change, the subscription it replaces. Once started, the chain ends
 * here: the store's answer comes to GooglePay.onPurchasesUpdated.
 */
class PurchaseFlowInterceptor(
    private val activity: Activity,
    private var billingClient: BillingClient?,
    private val productType: Int,
) : AbstractInterceptor() {

    /**
     * The suppression covers setSkuDetails, the older API used when no ProductDetails was found.
     */
    @Suppress("DEPRECATION")
    override suspend fun intercept(chain: Interceptor.Chain?) {
        log("start PurchaseFlowInterceptor")
        val client = billingClient
        if (client == null || chain == null) {
            log("mBillingClient == null")
            handleError(chain, -1)
            return
        }
        val request = chain.getRequest()
        val state = chain.getState()
        val builder = BillingFlowParams.newBuilder()
        val details = state?.productDetails
        val skuDetails = state?.skuDetails
        if (details != null) {
            val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
            // Only the first subscription offer's token is used. Details without subscription
            // offers get no token.
            details.subscriptionOfferDetails?.firstOrNull()?.offerToken?.let { params.setOfferToken(it) }
            builder.setProductDetailsParamsList(listOf(params.build()))
        } else if (skuDetails != null) {
            builder.setSkuDetails(skuDetails)
        } else {
            log("no product to buy")
            handleError(chain, -1)
            return
        }
        if (request != null) {
            // A blank accountId is left out rather than sent as an empty id.
            if (request.accountId.isNotBlank()) builder.setObfuscatedAccountId(request.accountId)
            request.profileId?.let { builder.setObfuscatedProfileId(it) }
            // A token from an earlier subscription turns this purchase into a change of that
            // subscription.
            request.purchaseTokenOfOriginalSubscription?.let {
                builder.setSubscriptionUpdateParams(
                    BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldPurchaseToken(it).build()
                )
            }
        }
        // launchBillingFlow runs on the main thread, whatever dispatcher the chain uses.
        val result = withContext(Dispatchers.Main) { client.launchBillingFlow(activity, builder.build()) }
        // After a successful launch the method returns without calling proceed, so no later step
        // runs.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            reportError(result.responseCode)
            handleError(chain, -1, result.responseCode)
        }
    }
}
