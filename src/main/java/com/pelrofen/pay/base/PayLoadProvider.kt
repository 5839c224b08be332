/*
 * Runs as an App Startup initializer: it stores the application context in PayContext, registers
 * four payment channels by numeric id and class name, and returns PayChannelRegistry as the
 * initializer's result.
 */
package com.pelrofen.pay.base

import android.content.Context
import androidx.startup.Initializer

class PayLoadProvider : Initializer<Any> {
    override fun create(context: Context): Any {
        // The application context keeps no Activity alive.
        PayContext.app = context.applicationContext
        // 注册各支付渠道的实现类
        PayChannelRegistry.register(PayChannel(13, "com.pelrofen.pay.hmspay.HmsPay"))
        PayChannelRegistry.register(PayChannel(1, "com.pelrofen.pay.alipay.AliPay"))
        PayChannelRegistry.register(PayChannel(2, "com.pelrofen.pay.wechat.WechatPay"))
        PayChannelRegistry.register(PayChannel(4, "com.pelrofen.pay.google.GooglePay"))
        return PayChannelRegistry
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
