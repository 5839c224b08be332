package com.pelrofen.pay.base.model

import java.io.Serializable

/**
 * One purchase to make: the store product (pay_param), the buyer's ids passed to the store, and,
 * for a subscription change, the subscription to replace.
 */
class PayOrderRequest : Serializable {
    var pay_param: String? = null
    var accountId: String = ""
    var profileId: String? = null
    var enablePrevious: Boolean = false
    var previousSku: String? = null
    var purchaseTokenOfOriginalSubscription: String? = null
}
