package com.pelrofen.pay.google.interceptor

import android.os.Bundle
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.SkuDetails

/**
 * What the steps of one chain share: the event code (0 while all goes well), the store's response
 * code, the result data, and the product the purchase is for.
 */
class ChainState {
    var eventCode: Int = 0
    var responseCode: Int? = null
    var bundle: Bundle? = null
    var productDetails: ProductDetails? = null
    var skuDetails: SkuDetails? = null
}
