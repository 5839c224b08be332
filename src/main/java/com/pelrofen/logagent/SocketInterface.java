package com.pelrofen.logagent;

import com.pelrofen.logagent.channel.ChannelSDK;

import org.json.JSONObject;

/**
 * The connection LogAgent sends its events over: tells of connecting and sends one message.
 */
public interface SocketInterface {

    void setCallback(ChannelSDK.ChannelStatusCallback callback);

    /**
     * Returns 0 when the message was delivered, another value when it was not.
     */
    int sendMsg(JSONObject json, int apiType, int timeoutSec);
}
