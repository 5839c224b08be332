package com.pelrofen.issocket;

import org.json.JSONObject;

/** Follows one JSON message sent on a channel: sent, answered (possibly in parts), or failed. */
public interface ISSocketJSONMsgObserver {

    void jsonDidSend(String channel, int identify);

    /** isFinished: the last (or only) part of the answer. */
    void jsonDidGetAck(String channel, int identify, JSONObject json, boolean isFinished);

    void jsonDidAckError(String channel, int identify, int error);
}
