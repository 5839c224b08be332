/*
 * Queries the billing client for owned purchases of one product type and sorts each purchased item
 * into three lists, which are passed back through the chain in a Bundle. intercept checks the
 * client first. getPurchasesPriceType then runs the query and stops early through handleError on a
 * failed or empty result. Otherwise it filters each purchase with isPurchaseUpdatable and makes a
 * final handleError call that carries the Bundle.
 */
package com.pelrofen.pay.google.interceptor

import android.os.Bundle
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import com.pelrofen.pay.base.model.PayOrderResponse

class GetPurchaseInterceptor(
    private var billingClient: BillingClient?,
    private val productType: Int,
) : AbstractInterceptor() {

    private suspend fun getPurchasesPriceType(
        type: Int,
        skuType: String,
        chain: Interceptor.Chain?,
    ) {
        // queryPurchasesAsync suspends until the result arrives; a null billingClient makes the
        // whole result null, which the check below treats as an error.
        val purchasesResult = billingClient?.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(skuType)
                .build()
        )

        log("GetPurchaseInterceptor purchasesResult == $purchasesResult")
        val responseCode = purchasesResult?.billingResult?.responseCode
        // A non-OK code, or no result at all, ends the step here with 60158, and none of the
        // purchase lists are built.
        if (purchasesResult == null || responseCode == null || responseCode != BillingClient.BillingResponseCode.OK) {
            log("queryPurchases() got an error response code: $responseCode")
            val errorMsg = getErrorMessage(responseCode)
            handleError(chain, 60158, responseCode)
            return
        }

        val purchases = purchasesResult.purchasesList
        // A null or empty list uses the same 60157 code as the success path, but without a Bundle.
        if (purchases.isNullOrEmpty()) {
            log("skuType = $skuType getPurchasesPrice size = 0")
            handleError(chain, 60157, responseCode)
            return
        }
        log("skuType = $skuType getPurchasesPrice size = ${purchases.size}")
        val arrayList = ArrayList<PayOrderResponse>()
        val arrayListWithOutUserId = ArrayList<PayOrderResponse>()
        val lastNewPurchases = ArrayList<PayOrderResponse>()
        for (purchase: Purchase in purchases) {
            log("queryPurchases() purchase: ${purchase.originalJson}")
            // Only purchases in the PURCHASED state reach any list; all other states are skipped
            // entirely.
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                log("getPurchasesChangeSubs =${purchase.purchaseState}, not PURCHASED, can not update!")
                continue
            }
            val orderResponse = PayOrderResponse()
            val responseWithOutUserId = PayOrderResponse()
            val newResponse = PayOrderResponse()
            newResponse.inAppPurchaseData = purchase.originalJson
            newResponse.inAppDataSignature = purchase.signature
            // This is added before any filtering, so PAY_GET_PURCHASES_DATA_ALL holds every
            // PURCHASED item, including ones later skipped by the developerPayload check.
            lastNewPurchases.add(newResponse)
            val accountId = purchase.accountIdentifiers
            var isUpdatable: Boolean
            var isUpdatableWithOutUserId: Boolean
            if (accountId == null) {
                log("queryPurchases accountIdentifiers = null, maybe old type purchase")
                // With type 2 and no account identifiers, a purchase with a developer payload is
                // skipped, and one without is kept out of both filtered lists; for other types it
                // enters both with no ids set.
                if (type == 2) {
                    log("no accountIdentifiers, maybe old purchase, can not update!")
                    val developerPayload = purchase.developerPayload
                    //老版本的订单 queryPurchases 能够查询到，getDeveloperPayload 有值
                    if (developerPayload.isNotEmpty()) {
                        log("queryPurchases developerPayload != null, maybe old order")
                        continue
                    }
                    isUpdatable = false
                    isUpdatableWithOutUserId = false
                } else {
                    isUpdatable = true
                    isUpdatableWithOutUserId = true
                }
            } else {
                val obfuscatedAccountId = accountId.obfuscatedAccountId
                log("queryPurchases() userId: $obfuscatedAccountId")
                orderResponse.userId = obfuscatedAccountId
                responseWithOutUserId.userId = obfuscatedAccountId
                newResponse.userId = obfuscatedAccountId
                val obfuscatedProfileId = accountId.obfuscatedProfileId
                log("queryPurchases() propertyId: $obfuscatedProfileId")
                orderResponse.propertyId = obfuscatedProfileId
                responseWithOutUserId.propertyId = obfuscatedProfileId
                newResponse.propertyId = obfuscatedProfileId

                // This is called once with isFilter true and once with false. For example, an
                // account id with a blank profile id yields false then true, so the purchase lands
                // only in the list without user.
                isUpdatable =
                    isPurchaseUpdatable(obfuscatedAccountId, obfuscatedProfileId, purchase, true)
                isUpdatableWithOutUserId =
                    isPurchaseUpdatable(obfuscatedAccountId, obfuscatedProfileId, purchase, false)
            }
            if (isUpdatable) {
                orderResponse.inAppPurchaseData = purchase.originalJson
                orderResponse.inAppDataSignature = purchase.signature
                arrayList.add(orderResponse)
            }
            if (isUpdatableWithOutUserId) {
                responseWithOutUserId.inAppPurchaseData = purchase.originalJson
                responseWithOutUserId.inAppDataSignature = purchase.signature
                arrayListWithOutUserId.add(responseWithOutUserId)
            }
        }
        // The three lists are stored as Serializable ArrayLists under fixed keys and sent with
        // code 60157 and the query's OK response code.
        val bundle = Bundle()
        bundle.putSerializable("PAY_GET_PURCHASES_DATA", arrayList)
        bundle.putSerializable(
            "PAY_GET_PURCHASES_DATA_WITH_OUT_USER",
            arrayListWithOutUserId
        )
        bundle.putSerializable("PAY_GET_PURCHASES_DATA_ALL", lastNewPurchases)
        handleError(chain, 60157, responseCode, bundle)
    }

    private fun isPurchaseUpdatable(
        userId: String?,
        propertyId: String?,
        purchase: Purchase,
        isFilter: Boolean,
    ): Boolean {
        // Missing ids reject the purchase only when filtering; the unfiltered call accepts it.
        if (userId.isNullOrBlank() || propertyId.isNullOrBlank()) {
            log("order:${purchase.orderId} userId or propertyId = null, maybe can not update!")
            return !isFilter
        }
        // With both ids present, an acknowledged purchase is rejected in both calls when
        // productType is 2; everything else is accepted.
        return if (productType == 2
            && purchase.isAcknowledged
        ) {
            log("order:${purchase.orderId} subscription purchase is Acknowledged, no need to update!")
            false
        } else {
            true
        }
    }

    override suspend fun intercept(chain: Interceptor.Chain?) {
        log("start GetPurchaseInterceptor")
        // Without a client, no query is attempted and the chain goes to handleError with -1.
        if (billingClient == null) {
            log("mBillingClient == null")
            handleError(chain, -1)
            return
        }
        getPurchasesPriceType(productType, skuTypeOf(productType), chain)
    }
}
