/*
 * Looks up the Google Play product named by the request's pay_param, stores its details in the
 * chain state, then passes control on with chain.proceed. It first queries ProductDetails for that
 * one ID. When the client answers FEATURE_NOT_SUPPORTED, it reports the problem and repeats the
 * lookup through the older SkuDetails query, storing skuDetails instead. A missing billing client
 * or a blank product ID stops with -1, and each failed query stops with its own code through
 * handleError. So proceed runs only after one details object has been stored.
 */
package com.pelrofen.pay.google.interceptor

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.querySkuDetails
import com.pelrofen.pay.base.PayReporter

class GetProductInterceptor(private var billingClient: BillingClient?,
                            private val purchaseType: Int) : AbstractInterceptor() {

    override suspend fun intercept(chain: Interceptor.Chain?) {
        log("start GetProductInterceptor")
        if (null == billingClient) {
            log("mBillingClient == null")
            handleError(chain = chain, responseCode = -1)
            return
        }
        val request = chain?.getRequest()
        val productId = request?.pay_param
        // A blank or whitespace-only pay_param is rejected the same way as a missing request.
        if (null == request || productId.isNullOrBlank()) {
            log("call start pay requestData or productId == null!")
            handleError(chain = chain, responseCode = -1)
            return
        }
        val skuType = skuTypeOf(purchaseType)
        log("call start pay requestData == $productId, skuType = $skuType")
        val productDetailsResult = billingClient?.run {
            val queryProductDetailsParams = QueryProductDetailsParams
                    .newBuilder().apply {
                        setProductList(
                            listOf(QueryProductDetailsParams.Product.newBuilder().apply { setProductId(productId); setProductType(skuType) }.build())
                        )
                    }
            queryProductDetails(queryProductDetailsParams.build())
        }
        log("GetProductInterceptor productDetailsResult == $productDetailsResult")
        val productDetailsList = productDetailsResult?.productDetailsList
        val responseCode = productDetailsResult?.billingResult?.responseCode
        // Example: FEATURE_NOT_SUPPORTED takes this fallback branch, OK takes the ProductDetails
        // branch, and any other code, or a null result, ends with 60362.
        if (responseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            reportError(responseCode)
            val errorMsg = "productId = $productId, skuType = $skuType, errorCode = " +
                    "BillingResponseCode.FEATURE_NOT_SUPPORTED"
            PayReporter.reportProductError(productId, errorMsg)
            //不支持 ProductDetails 时改用 Sku 查询商品信息
            val skuDetailsResult = billingClient?.run {
                val params = SkuDetailsParams.newBuilder().apply {
                    setSkusList(listOf(productId)).setType(skuType)
                }
                querySkuDetails(params.build())
            }
            log("GetProductInterceptor skuResult == $skuDetailsResult")
            val skuDetailsList = skuDetailsResult?.skuDetailsList
            val errorCode = skuDetailsResult?.billingResult?.responseCode
            // A null result also fails this test, since null is not 0. Both this case and an empty
            // list end with 60007, passing the earlier ProductDetails response code as the Google
            // code.
            if (errorCode != 0) {
                reportError(errorCode)
                handleError(chain, 60007, responseCode)
                return
            }
            if (skuDetailsList.isNullOrEmpty()) {
                handleError(chain, 60007, responseCode)
                return
            }
            // Only the first match is kept, since the query asked for a single product ID.
            chain?.getState()?.skuDetails = skuDetailsList[0]
        } else if (responseCode == BillingClient.BillingResponseCode.OK) {
            // An OK answer with an empty or null list ends with 60363.
            if (productDetailsList.isNullOrEmpty()) {
                handleError(chain, 60363, responseCode)
                return
            }
            chain?.getState()?.productDetails = productDetailsList[0]
        } else {
            reportError(responseCode)
            handleError(chain, 60362, responseCode)
            return
        }
        val accountId = request.accountId
        val profileId = request.profileId
        log("productId = $productId accountId = $accountId profileId = $profileId")
        chain?.proceed()
    }
}
