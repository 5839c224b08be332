/*
 * Finishes a Google Play purchase from its raw purchase JSON and signature: purchaseType 2
 * acknowledges it as a non-consumable, and any other value consumes it. Both paths follow the same
 * outline. They stop with code -1 when no billing client is held, send the purchase token to the
 * client, and report the outcome through handleError: 60259 on OK, or 60260 otherwise along with
 * Google's code. Neither path calls chain.proceed.
 */
package com.pelrofen.pay.google.interceptor

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase

class ConsumeInterceptor(private var billingClient: BillingClient?,
                         private val purchaseType: Int,
                         private val inAppPurchaseData: String,
                         private val inAppDataSignature: String) : AbstractInterceptor() {
    /**
     * Any exception is only logged, including one from building the Purchase out of malformed
     * JSON, and no handleError call follows it. In that case the chain receives no result from
     * this interceptor.
     */
    override suspend fun intercept(chain: Interceptor.Chain?) {
        log("start ConsumeInterceptor")
        try {
            val purchase = Purchase(inAppPurchaseData, inAppDataSignature)
            if (purchaseType == 2) {
                acknowledgeNonConsumablePurchasesAsync(purchase, chain)
            } else {
                //消耗掉商品
                handleConsumablePurchasesAsync(purchase, chain)
            }
        } catch (e: Exception) {
            log(e.message)
        }
    }

    /**
     * 处理非消耗品并告诉Google付款服务已交付
     */
    private suspend fun acknowledgeNonConsumablePurchasesAsync(purchase: Purchase, chain: Interceptor.Chain?) {
        // The null check runs before any billing call, so a missing client yields code -1 without
        // touching Google Play.
        if (null == billingClient) {
            log("mBillingClient == null")
            handleError(chain = chain, responseCode = -1)
            return
        }
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
        acknowledgePurchaseParams.setPurchaseToken(purchase.purchaseToken)
        val acknowledgePurchaseResult =
            billingClient?.acknowledgePurchase(acknowledgePurchaseParams.build())
        val googleResponseCode = acknowledgePurchaseResult?.responseCode
        // Any code other than OK is reported through reportError and mapped to 60260, with the
        // Google code passed along as googleErrorCode. This includes a null code from a null
        // result.
        if (googleResponseCode != BillingClient.BillingResponseCode.OK) {
            log("onAcknowledgePurchaseResponse: " + acknowledgePurchaseResult?.debugMessage)
            reportError(googleResponseCode)
            handleError(chain = chain, responseCode = 60260,
                        googleErrorCode = googleResponseCode)
        } else {
            log("onAcknowledgePurchaseResponse: $googleResponseCode")
            // Success also goes through handleError, carrying 60259 as the result code.
            handleError(chain = chain, responseCode = 60259,
                        googleErrorCode = googleResponseCode)
        }
    }


    /**
     * 处理消耗品并授权给用户
     *
     * @param inAppPurchase 已经购买应用内商品
     * @param chain         拦截链对象
     */
    private suspend fun handleConsumablePurchasesAsync(inAppPurchase: Purchase, chain: Interceptor.Chain?) {
        if (null == billingClient) {
            log("mBillingClient == null")
            handleError(chain = chain, responseCode = -1)
            return
        }
        val consumeParams = ConsumeParams.newBuilder()
        consumeParams.setPurchaseToken(inAppPurchase.purchaseToken)
        val consumeResult = billingClient?.consumePurchase(consumeParams.build())
        val billingResult = consumeResult?.billingResult
        // The token returned by consumePurchase is used only in the success log.
        val outToken = consumeResult?.purchaseToken
        val googleResponseCode = billingResult?.responseCode
        if (googleResponseCode != BillingClient.BillingResponseCode.OK) {
            log("onConsumeResponse fail: " + billingResult?.debugMessage)
            reportError(googleResponseCode)
            handleError(chain = chain, responseCode = 60260,
                        googleErrorCode = googleResponseCode)
        } else {
            log("onConsumeResponse success, Purchase Token: $outToken")
            handleError(chain = chain, responseCode = 60259,
                        googleErrorCode = googleResponseCode)
        }
    }
}
