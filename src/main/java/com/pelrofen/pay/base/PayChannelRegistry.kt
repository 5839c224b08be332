package com.pelrofen.pay.base

/**
 * The pay channels of the app, by pay way.
 */
object PayChannelRegistry {
    private val channels = HashMap<Int, PayChannel>()

    fun register(channel: PayChannel) {
        synchronized(channels) {
            channels[channel.payWay] = channel
        }
    }
}
