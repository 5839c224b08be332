package com.pelrofen.pay.base

/**
 * A pay channel: its pay way number (4 is Google Play) and the class that implements it.
 */
class PayChannel(val payWay: Int, val className: String)
