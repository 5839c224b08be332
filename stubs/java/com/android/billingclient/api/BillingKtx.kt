/*
 * Stand-in for the Play Billing Library's Kotlin extensions (billing-ktx), which the registry does
 * not serve at 5.1.0: suspend forms of the BillingClient calls that the pay interceptors use, each
 * waiting for the served library's own callback.
 */
package com.android.billingclient.api

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class ConsumeResult(val billingResult: BillingResult, val purchaseToken: String?)

class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)

class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult =
    suspendCancellableCoroutine { cont -> acknowledgePurchase(params) { result -> cont.resume(result) } }

suspend fun BillingClient.consumePurchase(params: ConsumeParams): ConsumeResult =
    suspendCancellableCoroutine { cont -> consumeAsync(params) { result, token -> cont.resume(ConsumeResult(result, token)) } }

suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams): ProductDetailsResult =
    suspendCancellableCoroutine { cont ->
        queryProductDetailsAsync(params) { result, list -> cont.resume(ProductDetailsResult(result, list)) }
    }

@Suppress("DEPRECATION")
suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
    suspendCancellableCoroutine { cont -> querySkuDetailsAsync(params) { result, list -> cont.resume(SkuDetailsResult(result, list)) } }

suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams): PurchasesResult =
    suspendCancellableCoroutine { cont -> queryPurchasesAsync(params) { result, list -> cont.resume(PurchasesResult(result, list)) } }
