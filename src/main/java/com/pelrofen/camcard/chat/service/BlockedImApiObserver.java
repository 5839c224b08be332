/*
 * Collects the socket reply to one blocked IM api request and hands it to the owner of the queue.
 * Each callback logs the request id. An ack puts its api_content object on the queue. An ack with
 * no readable api_content, or an ack error, puts a Stoken-built JSON object with a numeric code
 * there instead. jsonDidSend only logs, so each reply adds at most one element, and the queue's
 * owner reads that single result.
 */
package com.pelrofen.camcard.chat.service;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.issocket.ISSocketAndroid;
import com.pelrofen.issocket.ISSocketJSONMsgObserver;
import com.pelrofen.tianshu.imhttp.Stoken;

import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;

final class BlockedImApiObserver implements ISSocketJSONMsgObserver {

    private final int requestId;
    private final ArrayBlockingQueue resultQueue;

    BlockedImApiObserver(int requestId, ArrayBlockingQueue q) {
        this.requestId = requestId;
        this.resultQueue = q;
    }

    @Override
    public void jsonDidSend(String socketId, int reqKey) {
        ChatMediaUtils.logInfo("ISIM-BlockedIMAPI", AppUtils.newBuilderOf("jsonDidSend(").append(requestId).append("):").append(reqKey).toString());
    }

    @Override
    public void jsonDidGetAck(String socketId, int reqKey, JSONObject jsonObject, boolean success) {
        ChatMediaUtils.logInfo("ISIM-BlockedIMAPI", AppUtils.newBuilderOf("xxx resp(").append(requestId).append("):").append(reqKey).toString());
        ChatMediaUtils.logDebug("ISIM-BlockedIMAPI", ": " + jsonObject.toString());
        try {
            // getJSONObject throws when api_content is missing or is not an object, which leads to
            // the fallback below. ArrayBlockingQueue.add throws IllegalStateException when the
            // queue is full.
            resultQueue.add(jsonObject.getJSONObject("api_content"));
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                // The fixed code -9999 is queued so the queue still gets an entry for this reply.
                resultQueue.add(new Stoken(-9999, null, 0L).toJSONObject());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void jsonDidAckError(String msgId, int seq, int errorCode) {
        ChatMediaUtils.logWarn("ISIM-BlockedIMAPI", AppUtils.newBuilderOf("jsonDidAckError(").append(requestId).append(")").append(seq).append(" ").append(ISSocketAndroid.errorDescription(errorCode)).toString());
        try {
            // The socket error code is shifted down by 1000, so error 5 is queued as -995.
            resultQueue.add(new Stoken(errorCode - 1000, null, 0L).toJSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
