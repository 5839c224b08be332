package com.pelrofen.issocket;

import org.json.JSONObject;

/**
 * What the message center asks of the app: its channels and their servers ("host:port"), the
 * user and client to sign in with, and what to do with pushes and connection changes.
 */
public interface ISSocketMessagePolicy {

    String[] channels();

    String[] hostForChannel(String channel);

    boolean isChannelAnonymous(String channel);

    boolean isChannelMonopolize(String channel);

    String userIDForChannel();

    String userTokenForChannel();

    String deviceIDForChannel();

    int platform();

    int product(String channel);

    int productProtocolVersion(String channel);

    String clientApp();

    String appVersion();

    String language();

    String country();

    boolean isInternetConnectionAvailable();

    void channelDidStartConnect(String channel);

    void channelDidConnect(String channel);

    void channelDidDisconnect(String channel, int error, boolean networkError);

    void channelDidReadTimeout(String channel, int timeout);

    void channelDidResolveDNS(String channel, String ip);

    void channelTokenDidExpired(String channel);

    void channelDidReceiveJSON(JSONObject json, int identify, String channel);
}
