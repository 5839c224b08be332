/*
 * Decides, before a Google Play subscription purchase goes on, whether it should replace a
 * subscription the user already owns. intercept checks the billing client and request, then either
 * calls chain.proceed directly or hands off to getPurchasesChangeSubs. getPurchasesChangeSubs
 * queries owned purchases and, on a match, writes that purchase's token onto the request as
 * purchaseTokenOfOriginalSubscription before proceeding. isOrderOfUser ties a purchase to the
 * request's accountId through the purchase JSON. Every path ends in exactly one call to
 * chain.proceed or handleError.
 */
package com.pelrofen.pay.google.interceptor

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import com.pelrofen.pay.base.model.PayOrderRequest
import org.json.JSONObject

/**
 * skuType is an Int code that skuTypeOf turns into the billing product type string used for the
 * query.
 */
class CheckReplacePayInterceptor(
    private var billingClient: BillingClient?,
    private val skuType: Int
) : AbstractInterceptor() {

    /**
     * The replacement lookup runs only when this flag, the request's enablePrevious and a skuType
     * of 2 are all true.
     */
    private var previousEnabled = false

    override suspend fun intercept(chain: Interceptor.Chain?) {
        log("start CheckReplacePayInterceptor")
        if (billingClient == null) {
            log("mBillingClient == null")
            handleError(chain, -1)
            return
        }

        // A null chain makes data null through the safe call, so the next check covers both;
        // handleError still receives the possibly null chain.
        val data = chain?.getRequest()
        if (chain == null || data == null) {
            log("call start pay requestData == null!")
            handleError(chain, -1)
            return
        }

        // 2 为订阅类型
        if (previousEnabled && data.enablePrevious && skuType == 2
        ) {
            log("start change previousSku")
            getPurchasesChangeSubs(data, chain)
        } else {
            // The request passes on unchanged, with no original subscription token.
            chain.proceed()
        }
    }

    /**
     * Looks for an acknowledged, purchased subscription of the same user for a different product,
     * and attaches its token so the new purchase replaces it.
     */
    private suspend fun getPurchasesChangeSubs(data: PayOrderRequest, chain: Interceptor.Chain) {
        if (billingClient == null) {
            log("mBillingClient == null")
            handleError(chain, -1)
            return
        }
        val userId = data.accountId
        val previousSku = data.previousSku
        val productId = data.pay_param
        // productId is needed below to skip purchases of the product being bought.
        if (productId == null) {
            log("call start pay productId == null!")
            handleError(chain, 60362)
            return
        }
        // 获取订阅关系
        val skuTypeString = skuTypeOf(skuType)
        // 查询已购买的商品
        val purchasesResult = billingClient?.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(skuTypeString).build()
        )
        // A null query result gives a null code, which falls to the else branch.
        val responseCode = purchasesResult?.billingResult?.responseCode
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                val skuDetailsList = purchasesResult?.purchasesList
                if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                    log("getPurchasesChangeSubs skuType = $skuTypeString getPurchasesPrice size = 0")
                    chain.proceed()
                    return
                }
                log("getPurchasesChangeSubs skuType = $skuType getPurchasesPrice size = ${skuDetailsList.size}")
                // Scanning from the end, the first qualifying purchase wins and the rest are
                // ignored.
                for (i in skuDetailsList.indices.reversed()) { // 取倒叙
                    val purchase = skuDetailsList[i]
                    log("getPurchasesChangeSubs purchase: " + purchase.originalJson)
                    if (!purchase.isAcknowledged) {
                        log("getPurchasesChangeSubs not Acknowledged")
                    } else if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                        log("getPurchasesChangeSubs not PURCHASED")
                    } else {
                        val sku = purchase.skus[0]
                        if (sku.isNullOrBlank() || sku == productId) {
                            log("getPurchasesChangeSubs get same sku")
                        } else {
                            if (!isOrderOfUser(purchase.originalJson, userId)) {
                                log("getPurchasesChangeSubs orderNeedVerify fail")
                            } else {
                                //check sku
                                if (previousSku.isNullOrBlank() || previousSku == sku) {
                                    val requestData = chain.getRequest()
                                    requestData?.purchaseTokenOfOriginalSubscription =
                                        purchase.purchaseToken // 替换订阅的流程
                                    chain.proceed()
                                    return
                                }
                            }
                        }
                    }
                }
                // With no qualifying purchase, payment continues without a replacement token.
                chain.proceed()
                return
            }
            else -> {
                // A failed query does not block payment; it only skips replacement.
                log("getPurchasesChangeSubs got an error response code: $responseCode")
                chain.proceed()
            }
        }
    }

    private fun isOrderOfUser(originalJson: String, userId: String): Boolean {
        try {
            val orderObj = JSONObject(originalJson)
            try {
                val obfuscatedAccountId = orderObj.getString("obfuscatedAccountId")
                log("obfuscatedAccountId = $obfuscatedAccountId userId = $userId")
                if (obfuscatedAccountId.isNotBlank() && obfuscatedAccountId.contains(userId)) {
                    return true
                }
            } catch (e: Exception) {
                log(e.message)
            }
            try {
                val developerPayload = orderObj.getString("developerPayload")
                if (developerPayload.isBlank()) {
                    return false
                }
                val developerPayloadObj = JSONObject(developerPayload)
                val oldUserId = developerPayloadObj.getString("user_id")
                log("old uid = $oldUserId old userId = $userId")
                return oldUserId == userId
            } catch (e: Exception) {
                log(e.message)
            }
        } catch (e: Exception) {
            // Reached when originalJson itself cannot be parsed.
            log(e.message)
        }
        return false
    }
}
