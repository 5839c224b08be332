/*
 * Receives the socket callbacks for one request sent by CardServiceApi.sendRequest. It turns the
 * outcome into a JSONObject placed on the queue that sendRequest is blocked on: the reply's
 * api_content on an ack, or a Stoken error object on a missing body or an ack error. sendRequest
 * creates a fresh instance and queue for every request.
 */
package com.pelrofen.camcard.channel;

import app.util.AppUtils;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.issocket.ISSocketAndroid;
import com.pelrofen.issocket.ISSocketJSONMsgObserver;
import com.pelrofen.tianshu.imhttp.Stoken;

import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

final class ChannelJsonObserver implements ISSocketJSONMsgObserver {

    /**
     * Used only in log lines, to tie each callback to its request type.
     */
    final int requestCode;
    /**
     * Shared with sendRequest, which waits on take() until one of the ack callbacks adds an entry
     * here.
     */
    final ArrayBlockingQueue responseQueue;

    ChannelJsonObserver(int code, ArrayBlockingQueue queue) {
        requestCode = code;
        responseQueue = queue;
    }

    /**
     * Only logs; the waiting caller stays blocked until an ack or an ack error arrives.
     */
    @Override
    public void jsonDidSend(String tag, int seqNo) {
        ChatMediaUtils.logInfo("CamCardChannel", AppUtils.newBuilderOf("jsonDidSend(").append(requestCode)
                .append("):").append(seqNo).toString());
    }

    @Override
    public void jsonDidGetAck(String tag, int seqNo, JSONObject json, boolean isOffLineMsg) {
        ChatMediaUtils.logInfo("CamCardChannel", AppUtils.newBuilderOf("xxx resp(").append(requestCode)
                .append("):").append(seqNo).toString());
        ChatMediaUtils.logDebug("CamCardChannel", ": " + json.toString());
        try {
            // Only the inner api_content object is queued, so the result types in CardServiceApi
            // parse that object rather than the whole reply. If api_content is missing, a
            // Stoken(-9999) object takes its place so the waiting caller still wakes.
            responseQueue.add(json.getJSONObject("api_content"));
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                responseQueue.add(new Stoken(-9999, null, 0L).toJSONObject());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void jsonDidAckError(String tag, int seqNo, int errCode) {
        ChatMediaUtils.logWarn("CamCardChannel", AppUtils.newBuilderOf("jsonDidAckError(")
                .append(requestCode).append(")").append(seqNo).append(" ").append(ISSocketAndroid.errorDescription(errCode))
                .toString());
        try {
            // The socket error code is shifted down by 1000 before being queued, so errCode 5
            // reaches the caller as a Stoken with code -995.
            responseQueue.add(new Stoken(errCode - 1000, null, 0L).toJSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
