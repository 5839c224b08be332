/*
 * Describes one purchasable product as a Serializable object: flat fields carry its id, type,
 * prices and text, subscription fields carry period and introductory-price data, and nested
 * classes hold structured offers. A subscription's offers live in subscriptionOfferDetails, each a
 * list of PricingPhase, while a one-time product uses the single oneTimePurchaseOfferDetails.
 * Every class overrides toString, and parents print nested lists and objects through the
 * children's own toString.
 */
package com.pelrofen.pay.base.model

import java.io.Serializable
import java.util.ArrayList

/**
 * Every nested type is Serializable too; a list assigned to subscriptionOfferDetails must also be
 * serializable, or writing the object fails.
 */
class ProductDetailsData : Serializable {
    var productId: String? = null
    var type: String? = null
    var price: String? = null
    /**
     * Micros are millionths of the currency unit, so 4990000 means 4.99; 0 is the default when no
     * amount was set.
     */
    var price_amount_micros: Long = 0
    var price_currency_code: String? = null
    var originalPrice: String? = null
    var original_price_micros: Long = 0
    var title: String? = null
    var description: String? = null

    //******** 订阅 ********
    //google 订阅周期
    var subscriptionPeriod: String? = null

    //google 免费试用周期
    var freeTrialPeriod: String? = null

    //google 首次价格
    var introductoryPrice: String? = null
    var introductoryPriceAmountMicros: Long = 0

    //google 首次价格周期
    var introductoryPricePeriod: String? = null

    //google 首次价格期数
    var introductoryPriceCycles = 0

    //******** 订阅 ********
    var subscriptionOfferDetails: MutableList<SubscriptionOfferDetails> = ArrayList()

    //******** 非订阅 ********
    var oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails? = null
    /**
     * The list prints with List's brackets around each offer's string, and a null
     * oneTimePurchaseOfferDetails prints as null.
     */
    override fun toString(): String {
        return "{" +
                "productId='" + productId + '\'' +
                ", type='" + type + '\'' +
                ", price='" + price + '\'' +
                ", price_amount_micros=" + price_amount_micros +
                ", price_currency_code='" + price_currency_code + '\'' +
                ", originalPrice='" + originalPrice + '\'' +
                ", original_price_micros=" + original_price_micros +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", subscriptionPeriod='" + subscriptionPeriod + '\'' +
                ", freeTrialPeriod='" + freeTrialPeriod + '\'' +
                ", introductoryPrice='" + introductoryPrice + '\'' +
                ", introductoryPriceAmountMicros=" + introductoryPriceAmountMicros +
                ", introductoryPricePeriod='" + introductoryPricePeriod + '\'' +
                ", introductoryPriceCycles=" + introductoryPriceCycles +
                ", subscriptionOfferDetails=" + subscriptionOfferDetails +
                ", oneTimePurchaseOfferDetails=" + oneTimePurchaseOfferDetails +
                '}'
    }

    /**
     * As a data class it keeps generated equals, hashCode and copy; only toString is replaced, and
     * it quotes priceAmountMicros though it is a Long.
     */
    data class OneTimePurchaseOfferDetails(
        val formattedPrice: String,
        val priceAmountMicros: Long,
        val priceCurrencyCode: String
    ) : Serializable {
        override fun toString(): String {
            return "{" +
                    "formattedPrice='" + formattedPrice + '\'' +
                    ", priceAmountMicros='" + priceAmountMicros + '\'' +
                    ", priceCurrencyCode='" + priceCurrencyCode + '\'' +
                    '}'
        }
    }

    /**
     * A plain class, so two instances with equal phases are not equal; the list prints inside
     * single quotes.
     */
    class SubscriptionOfferDetails(val pricingPhaseList: List<PricingPhase>) : Serializable {
        override fun toString(): String {
            return "{" +
                    "pricingPhaseList='" + pricingPhaseList + '\'' +
                    '}'
        }
    }

    /**
     * Values arrive only through the constructor and are read-only, so a phase cannot change after
     * creation.
     */
    class PricingPhase(
        val formattedPrice: String,
        val priceAmountMicros: Long,
        val priceCurrencyCode: String,
        val billingPeriod: String,
        val billingCycleCount: Int,
        val recurrenceMode: Int
    ) : Serializable {
        override fun toString(): String {
            return "{" +
                    "\"formattedPrice\"='" + formattedPrice + '\'' +
                    ", priceAmountMicros='" + priceAmountMicros + '\'' +
                    ", priceCurrencyCode='" + priceCurrencyCode + '\'' +
                    ", billingPeriod=" + billingPeriod +
                    ", billingCycleCount='" + billingCycleCount + '\'' +
                    ", recurrenceMode='" + recurrenceMode + '\'' +
                    '}'
        }
    }
}
