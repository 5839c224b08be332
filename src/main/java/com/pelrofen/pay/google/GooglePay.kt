/*
 * Wraps the Play Billing client to start purchases, query owned purchases and consume them, and
 * reports each outcome through notifyResult and the PurchaseHelper listener. Each public action
 * first makes sure a BillingClient exists. It then launches a coroutine on the IO dispatcher that
 * builds an ordered list of interceptors and hands it to RealInterceptorChain. Purchase results
 * come back separately through onPurchasesUpdated, because this object registers itself as the
 * client's listener. The productType field links the two paths: onPay stores it and the callback
 * stamps it on every result bundle, while disconnect releases the client so the next call builds a
 * fresh one.
 */
package com.pelrofen.pay.google

import android.app.Activity
import android.os.Bundle

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.pelrofen.pay.base.model.PayOrderRequest
import com.pelrofen.pay.base.model.PayOrderResponse
import com.pelrofen.pay.google.interceptor.AbstractInterceptor
import com.pelrofen.pay.google.interceptor.CheckReplacePayInterceptor
import com.pelrofen.pay.google.interceptor.ConnectionInterceptor
import com.pelrofen.pay.google.interceptor.ConsumeInterceptor
import com.pelrofen.pay.google.interceptor.GetProductInterceptor
import com.pelrofen.pay.google.interceptor.GetPurchaseInterceptor
import com.pelrofen.pay.google.interceptor.PayActivityInterceptor
import com.pelrofen.pay.google.interceptor.ProductTypeInterceptor
import com.pelrofen.pay.google.interceptor.PurchaseFlowInterceptor
import com.pelrofen.pay.google.interceptor.PurchaseStateHolder
import com.pelrofen.pay.google.interceptor.RealInterceptorChain
import com.pelrofen.pay.google.interceptor.SubmitEventInterceptor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch


import com.pelrofen.pay.base.PayContext
import com.pelrofen.pay.base.PurchaseHelper

/**
 *     desc   : GooglePay工具类
 */
class GooglePay : PurchaseHelper(), PurchasesUpdatedListener {
    /**
     * BillingClient
     */
    private var billingClient: BillingClient? = null

    /**
     * 产品类型
     */
    private var productType = 0

    /**
     * 拦截器链里面共享的数据
     */
    private var interceptorHolder: PurchaseStateHolder? = null

    /**
     * 根据错误码获取错误信息
     * @param errorCode
     */
    private fun getErrorMessage(errorCode: Int?): String {
        // Maps a billing response code to a log message. A null or unlisted code, including OK,
        // falls to the generic else text, and only SERVICE_DISCONNECTED has a side effect, which
        // is a reconnect attempt.
        val message: String
        when (errorCode) {
            BillingClient.BillingResponseCode.ERROR -> message = "fatal error during API action"
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> message = "Billing service is not available for purchase"
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> message = "Billing unavailable. Make sure your Google Play app is setup correctly"
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> message = "Product is not available for purchase"
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> message = "Billing unavailable. DEVELOPER_ERROR"
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> message = "Failure to consume since item is not owned"
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> message = "Billing feature is not supported on your device"
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> message = "Billing service timeout occurred"
            // On disconnection it reconnects only when a client exists but is not ready. A null
            // client is just logged, and a ready one is left alone.
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                message = "Billing service is disconnected"
                log("connectToPlayBillingService")
                when {
                    null == billingClient -> log("mBillingClient == null")
                    !(billingClient?.isReady ?: false) -> {
                        // 未连接时重新连接
                        ensureBillingClient()
                        // billingClient was non-null to reach this branch, so ensureBillingClient
                        // builds nothing here and the existing client is restarted with a state
                        // listener bound to this object.
                        when {
                            null == billingClient -> log("mBillingClient == null")
                            else -> {
                                // BillingClient连接Google Play
                                billingClient?.startConnection(MyBillingClientStateListener(this))
                            }
                        }
                    }
                }
            }
            else -> message = "Billing unavailable. Please check your device"
        }
        // Every branch, including the reconnect path, logs and returns the message, and callers
        // such as dispatchErrorCode may ignore the return value.
        log(message)
        return message
    }

    /**
     * Runs at construction, so PayContext.app must already be set or the !! in ensureBillingClient
     * throws.
     */
    init {
        //初始化
        ensureBillingClient()
        // 初始化一个后面所有拦截器可以共用的数据
        interceptorHolder = PurchaseStateHolder()
    }

    /**
     * 获取BillingClient的方法
     */
    private fun ensureBillingClient() {
        // Builds the client only while none exists, so it is built at most once until disconnect
        // clears it. Pending purchases are enabled, and this object is set as the
        // PurchasesUpdatedListener, which is how onPurchasesUpdated gets called.
        if (null == billingClient) {
            billingClient = BillingClient.newBuilder(PayContext.app!!)
                .enablePendingPurchases()
                .setListener(this)
                .build()
        }
    }

    /**
     * 订阅或购买商品时会回调此方法
     * @param billingResult BillingResult
     * @param purchases List<Purchase>
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // Called by the billing library after a purchase flow. productType here is whatever the
        // last onPay stored, because consumePurchase and getPurchases never update it.
        val responseCode = billingResult.responseCode
        log("onPurchasesUpdate() responseCode: $responseCode")
        when {
            // Only the first purchase is reported. An OK code with a null or empty list does not
            // match here and falls to the else branch, where getErrorMessage has no case for OK,
            // so the generic message is sent with code -1.
            responseCode == BillingClient.BillingResponseCode.OK && null != purchases && purchases.isNotEmpty() -> {
                val purchase = purchases[0]
                val payData = Bundle()
                payData.putInt("PAY_PRODUCT_TYPE", productType)
                val orderResponse = PayOrderResponse()
                val accountIdentifiers = purchase.accountIdentifiers
                // Account identifiers may be absent on a Purchase, and in that case userId and
                // propertyId are left unset on the response.
                if (null != accountIdentifiers) {
                    val userId = accountIdentifiers.obfuscatedAccountId
                    log("onPurchasesUpdate() userId: $userId")
                    orderResponse.userId = userId
                    val propertyId = accountIdentifiers.obfuscatedProfileId
                    log("onPurchasesUpdate() propertyId: $propertyId")
                    orderResponse.propertyId = propertyId
                }
                // The raw purchase JSON and its signature are passed on unchanged, and they are
                // the same pair that consumePurchase later requires.
                orderResponse.inAppPurchaseData = purchase.originalJson
                orderResponse.inAppDataSignature = purchase.signature
                payData.putSerializable("PAY_PURCHASES_DATA", orderResponse)
                // Success carries a PayOrderResponse under PAY_PURCHASES_DATA. The failure
                // branches below carry only the product type and, except for ITEM_ALREADY_OWNED,
                // an error text.
                notifyResult(0, payData)
            }
            responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> {
                // Handle an error caused by a user cancelling the purchase flow.
                val errorMessage = "User has cancelled Purchase!"
                log(errorMessage)
                val payData = Bundle()
                payData.putInt("PAY_PRODUCT_TYPE", productType)
                val resultMessage = "errorCode = $responseCode errorMsg = $errorMessage"
                payData.putString("PAY_RESULT_ERROR_MESSAGE", resultMessage)
                notifyResult(60000, payData)
            }
            responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                val errorMessage = "Failure to purchase since item is already owned"
                log(errorMessage)
                val payData = Bundle()
                payData.putInt("PAY_PRODUCT_TYPE", productType)
                // No error message is put in this bundle, so the listener gets only the code and
                // the product type.
                notifyResult(60051, payData)
            }
            else -> {
                // Handle any other error codes.
                val errorMessage = getErrorMessage(responseCode)
                // getErrorMessage may also start a reconnect when the code is
                // SERVICE_DISCONNECTED, and it does so before this failure is reported.
                val payData = Bundle()
                payData.putInt("PAY_PRODUCT_TYPE", productType)
                val resultMessage = "errorCode = $responseCode errorMsg = $errorMessage"
                payData.putString("PAY_RESULT_ERROR_MESSAGE", resultMessage)
                notifyResult(-1, payData)
            }
        }
    }

    /**
     * 消耗已经购买项
     * @param productType Int
     * @param inAppPurchaseData String?
     * @param inAppDataSignature String?
     */
    override fun consumePurchase(
        productType: Int,
        inAppPurchaseData: String?,
        inAppDataSignature: String?
    ) {
        // A missing or blank JSON or signature ends the call after logging, with no coroutine
        // launched and nothing sent to the listener.
        if (inAppPurchaseData.isNullOrBlank() || inAppDataSignature.isNullOrBlank()) {
            log("inAppPurchaseData or inAppDataSignature is null")
            return
        }
        log("call consumePurchase")
        ensureBillingClient()
        // 开个协程，执行拦截器逻辑
        GlobalScope.launch(Dispatchers.IO) {
            if (null == interceptorHolder) {
                return@launch
            }
            // The client and listener are read once when the coroutine starts. A later disconnect
            // or listener change does not alter the references held by the chain built here.
            val billingClient = this@GooglePay.billingClient
            val mPayListener = payListener
            val interceptorList = ArrayList<AbstractInterceptor>()
            // 连接Google Play
            interceptorList.add(ConnectionInterceptor(billingClient))
            // 设置ProductType
            interceptorList.add(
                ProductTypeInterceptor(
                    billingClient,
                    productType
                )
            )
            // 消耗已经购买项
            interceptorList.add(
                ConsumeInterceptor(
                    billingClient,
                    productType,
                    inAppPurchaseData,
                    inAppDataSignature
                )
            )
            // 提交本次动作的支付数据
            interceptorList.add(SubmitEventInterceptor(mPayListener, productType))
            // Inside launch, this is the CoroutineScope, not GooglePay, so the chain receives the
            // coroutine's scope. The list is given in the order connect, product type, consume,
            // submit.
            RealInterceptorChain(interceptorList, this).proceed()
        }
    }

    /**
     * 打印log用的TAG
     */
    override fun getLogTag() = "PurchaseHelper-GooglePay"

    /**
     * 获取用户持有的所有商品
     * @param productType Int
     */
    override fun getPurchases(productType: Int) {
        // Builds the same chain as consumePurchase, except that the third step queries the
        // purchases owned for productType instead of consuming one. There is no input check, so
        // any productType is passed through.
        log("call getPurchases")
        ensureBillingClient()
        GlobalScope.launch(Dispatchers.IO) {
            if (null == interceptorHolder) {
                return@launch
            }
            val billingClient = this@GooglePay.billingClient
            val mPayListener = payListener
            val interceptorList = ArrayList<AbstractInterceptor>()
            // 连接Google Play
            interceptorList.add(ConnectionInterceptor(billingClient))
            // 设置ProductType
            interceptorList.add(
                ProductTypeInterceptor(
                    billingClient,
                    productType
                )
            )
            // 获取当前用户已经购买项
            interceptorList.add(GetPurchaseInterceptor(billingClient, productType))
            // 提交本次动作的支付数据
            interceptorList.add(SubmitEventInterceptor(mPayListener, productType))
            RealInterceptorChain(interceptorList, this).proceed()
        }
    }

    /**
     * 开始支付
     */
    fun onPay(activity: Activity, requestData: PayOrderRequest?, productType: Int) {
        log("call onPay")
        ensureBillingClient()
        // Stored before the coroutine starts, so onPurchasesUpdated, which may fire after this
        // call returns, tags its result with this product type. A later onPay overwrites it.
        this.productType = productType
        // 开个协程，执行拦截器逻辑
        GlobalScope.launch(Dispatchers.IO) {
            if (null == interceptorHolder) {
                return@launch
            }
            val billingClient = this@GooglePay.billingClient
            // Extra interceptors are fetched inside the coroutine and placed after
            // CheckReplacePayInterceptor and before PurchaseFlowInterceptor. An empty or null
            // result adds nothing.
            val extraInterceptors = getExtraInterceptors()
            val mPayListener = payListener
            val interceptorList = ArrayList<AbstractInterceptor>()
            // 拉起Activity
            interceptorList.add(PayActivityInterceptor(activity, billingClient))
            // 连接Google Play
            interceptorList.add(ConnectionInterceptor(billingClient))
            // 设置ProductType
            interceptorList.add(
                ProductTypeInterceptor(
                    billingClient,
                    productType
                )
            )
            // 获取skuDetailsList
            interceptorList.add(
                GetProductInterceptor(
                    billingClient,
                    productType
                )
            )
            // 判断是否需要取消已订阅项
            interceptorList.add(
                CheckReplacePayInterceptor(
                    billingClient,
                    productType
                )
            )
            //用于自定义的拦截器插拔
            if (!extraInterceptors.isNullOrEmpty()) {
                interceptorList.addAll(extraInterceptors)
            }
            // 开始执行交易
            interceptorList.add(
                PurchaseFlowInterceptor(
                    activity,
                    billingClient,
                    productType
                )
            )
            // 提交本次动作的支付数据
            interceptorList.add(SubmitEventInterceptor(mPayListener, productType))
            // Only this chain also receives the order request and the activity as context. Its
            // list begins with PayActivityInterceptor, ahead of the connection step.
            RealInterceptorChain(interceptorList, this, request = requestData, context = activity).proceed()
        }
    }

    /**
     * 释放资源
     */
    fun disconnect() {
        // Ending the connection and setting the client to null lets the next ensureBillingClient
        // build a new client. A second call sees null and does nothing.
        if (null != billingClient) {
            billingClient?.endConnection()
            billingClient = null
        }
    }

    companion object {
        /**
         * BillingListener通知Google Service断开连接事件
         */
        fun notifyServiceDisconnected(googlePay: GooglePay) {
            // Reports the disconnect with code -10001 and no bundle, so a listener cannot rely on
            // payData being present for this code.
            googlePay.notifyResult(
                -10001,
                null
            )
        }

        /**
         * 根据错误码输出错误信息
         * @param errorCode
         */
        fun dispatchErrorCode(
            googlePay: GooglePay,
            errorCode: Int?
        ) {
            // The returned message is discarded. The call matters for its logging and, for
            // SERVICE_DISCONNECTED, for the reconnect attempt in getErrorMessage.
            googlePay.getErrorMessage(errorCode)
        }

    }
}
