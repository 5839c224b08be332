// Stand-in for the log channel SDK (a socket connection to the company's log server, which can't be
// had): it never connects, so every send fails and LogAgent keeps the events in its disk cache.
package com.pelrofen.logagent.channel;

import android.app.Application;

import com.pelrofen.logagent.SocketInterface;

import org.json.JSONObject;

public class ChannelSDK implements SocketInterface {

    /** Returned by sendMsg: there is no connection. */
    public static final int ERROR_NOT_CONNECTED = -1;

    /** Told when the channel connects or loses its connection. */
    public interface ChannelStatusCallback {

        void onConnected();

        void onDisconnected(int error);
    }

    public ChannelSDK(Application app, int appId, String appKey, String appSecret, String service) {
    }

    @Override
    public void setCallback(ChannelStatusCallback callback) {
        // It never connects, so the callback is never told anything.
    }

    @Override
    public int sendMsg(JSONObject json, int apiType, int timeoutSec) {
        return ERROR_NOT_CONNECTED;
    }
}
