/*
 * Observer for a single sent JSON that turns its ack, or its ack error, into one JSONObject placed
 * in a queue shared with sendJsonWithTimeout, which blocks on that queue.
 */
package com.pelrofen.tsapp.service;

import com.pelrofen.camcard.Util;
import com.pelrofen.issocket.ISSocketAndroid;
import com.pelrofen.issocket.ISSocketJSONMsgObserver;
import com.pelrofen.tianshu.imhttp.Stoken;

import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

final class ResponseQueueObserver implements ISSocketJSONMsgObserver {

    final ArrayBlockingQueue responseQueue;
    final int identify;

    ResponseQueueObserver(int identify,ArrayBlockingQueue responseQueue) {
        this.identify = identify;
        this.responseQueue = responseQueue;
    }

    public void jsonDidAckError(String channel, int identify, int error){

        Util.error("AbsPolicy","jsonDidAckError(" + this.identify + ")" + identify + " " +
                ISSocketAndroid.errorDescription(error));

        //notify
        try {
            // The error becomes the Stoken code error - 1000, so error 5 gives -995. add throws
            // IllegalStateException if the one-slot queue is already full.
            responseQueue.add(new Stoken(error-1000,null,0).toJSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jsonDidGetAck(String channel, int identify, JSONObject json, boolean isTimeout){

        Util.d("AbsPolicy","xxx resp(" + this.identify + "):" + identify);

        Util.info("AbsPolicy", ": " + json.toString());

        try {
            // Only the api_content object of the ack is delivered; if that key is missing, a -9999
            // Stoken object is queued instead, so the waiting caller still gets a result.
            responseQueue.add(json.getJSONObject("api_content"));
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                responseQueue.add(new Stoken(-9999,null,0).toJSONObject());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    public void jsonDidSend(String channel, int identify){
        // Only logs, and queues nothing, so the waiting caller keeps blocking until an ack or an
        // error arrives.
        Util.d("AbsPolicy","jsonDidSend(" + this.identify + "):" + identify);
    }
}
