/*
 * A Serializable holder for payment order fields, all nullable strings defaulting to null, with a
 * toString that prints each field.
 */
package com.pelrofen.pay.base.model

import java.io.Serializable

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or renaming
 * fields breaks reading instances serialized earlier.
 */
class PayOrderResponse : Serializable {
    var out_trade_no: String? = null
    var notify_token: String? = null
    var uniq_id: String? = null
    var inAppDataSignature: String? = null
    var inAppPurchaseData: String? = null
    var resultStatus: String? = null
    var userId: String? = null
    var propertyId: String? = null

    override fun toString(): String {
        return  "PayOrderResponse{" +
                "out_trade_no='" + out_trade_no + '\'' +
                ", notify_token='" + notify_token + '\'' +
                ", uniq_id='" + uniq_id + '\'' +
                ", inAppDataSignature='" + inAppDataSignature + '\'' +
                ", inAppPurchaseData='" + inAppPurchaseData + '\'' +
                ", resultStatus='" + resultStatus + '\'' +
                ", userId='" + userId + '\'' +
                ", propertyId='" + propertyId + '\'' +
                '}';
    }
}
