/*
 * Callback for one sendRequest call: an ack or an ack error puts one JSON object into the shared
 * one-slot queue, which wakes the thread blocked in sendRequest.
 */
package com.pelrofen.camcard.cardexchange.data;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.issocket.ISSocketAndroid;
import com.pelrofen.issocket.ISSocketJSONMsgObserver;

import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;

final class JsonResponseObserver implements ISSocketJSONMsgObserver {
    final ArrayBlockingQueue responseQueue;
    /**
     * Only used in log lines.
     */
    final int apiType;
    
    JsonResponseObserver(int apiType, ArrayBlockingQueue responseQueue) {
        this.apiType = apiType;
        this.responseQueue = responseQueue;
    }
    
    @Override
    public void jsonDidAckError(String clientPlatformIden,
            int errorCode, int opCode) {
        ChatMediaUtils.logWarn("IS-EXCHANGE-API",
                AppUtils.newBuilderOf("jsonDidAckError(").append(apiType)
                .append(")  identify:").append(errorCode).append("  ")
                .append(ISSocketAndroid.errorDescription(opCode)).toString()
                );
        try {
            // The failure becomes a BaseResult whose ret is opCode minus 1000, so opCode 1003
            // gives ret 3; errorCode is only logged.
            responseQueue.add(new BaseResult(opCode - 1000, null).toJSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void jsonDidGetAck(String clientPlatformIden, int errorCode,
            JSONObject data, boolean serverType) {
        ChatMediaUtils.logInfo("IS-EXCHANGE-API", AppUtils.newBuilderOf("xxx resp(").
                append(apiType).append(") :").append(data.toString()).toString());
        
        try {
            // Only api_content reaches the caller; a reply without it is replaced by a -9999
            // result so the waiting take() still returns.
            JSONObject jsonContent = data.getJSONObject("api_content");
            // add throws IllegalStateException when the single slot is already full, so only the
            // first reply reaches the caller.
            responseQueue.add(jsonContent);
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                responseQueue.add(new BaseResult(-9999, null).toJSONObject());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void jsonDidSend(String clientPlatformIden, int sequenceNo) {
        // A send confirmation is only logged; the caller keeps waiting for an ack.
        ChatMediaUtils.logInfo("IS-EXCHANGE-API", AppUtils.newBuilderOf("jsonDidSend(").
                append(apiType).append("):").append(Integer.valueOf(sequenceNo)).toString());
    }

}
