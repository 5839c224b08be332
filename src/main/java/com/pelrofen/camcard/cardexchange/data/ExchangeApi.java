/*
 * Builds JSON requests for card-exchange calls (start exchange, nearby list, join and leave
 * nearby, create and join room) and sends each over the "CamCard" socket channel with its own api
 * type number. Every public method goes through sendRequest, which blocks the calling thread until
 * JsonResponseObserver puts the reply's api_content into a one-slot queue. The caller then wraps
 * that JSON in a result class such as NearbyList or RoomId. Send failures come back as BaseResult
 * JSON with negative ret codes, so callers check ret.
 */
package com.pelrofen.camcard.cardexchange.data;

import android.text.TextUtils;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.issocket.ISSocketMessageCenter;

import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeApi {
    
    
    /**************************************************
     * start_exchange
     *
     * 发起名片交换请求
     **************************************************/
    public static ExchangeStartResult startExchange(String to_userid, String vcfId, int type) {
        try {
            JSONObject json = new JSONObject();
            json.put("to_userid", to_userid);
            json.put("to_vcfid", vcfId);
            // type is sent as a string, so type 1 becomes "1".
            json.put("type", "" + type);

            // 3000 is the api type for starting an exchange; a JSONException from put gives null
            // rather than a result.
            return new ExchangeStartResult(sendRequest(json, 3000));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    
    

    /**************************************************
     * Nearby交换模式进入/离开房间协议
     **************************************************/

    
    public static BaseResult getNearbyList() {
        JSONObject json = new JSONObject();

        // The request body is empty, and the reply is parsed as a NearbyList though the return
        // type is BaseResult.
        return new NearbyList(sendRequest(json, 3007));
    }

    
    public static NearbyList joinNearby(String vcf_id, String location, String nickname, String company, String title, 
                    boolean in_share_info, String lang, boolean isFirst) {
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", vcf_id);
            json.put("location", location);
            json.put("name", nickname);
            json.put("company", company);
            json.put("title", title);
            // Booleans are sent as "1" or "0" strings, as in the room calls below.
            json.put("head", in_share_info ? "1" : "0");
            json.put("lang", lang);
            json.put("isfirst", isFirst ? "1" : "0");

            return new NearbyList(sendRequest(json, 3003));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    

    
    public static BaseResult leaveNearby() {
        JSONObject json = new JSONObject();

        // Leaving also parses the reply as a NearbyList, with api type 3004.
        return new NearbyList(sendRequest(json, 3004));
    }

    

    /**************************************************
     * 创建房间
     **************************************************/

    
    public static RoomId createRoom(String location, String room_name, String nickname, String company, String title, 
    				boolean in_share_info, boolean gchat, String room_id) {
    try {
        JSONObject json = new JSONObject();
        json.put("room_name", room_name);
        json.put("location", location);
        json.put("name", nickname);
        json.put("company", company);
        // room_id is only sent when non-empty, so a null or empty id leaves the key out of the
        // request.
        if (!TextUtils.isEmpty(room_id)) {
            json.put("room_id", room_id);
        }
        json.put("title", title);
        json.put("head", in_share_info ? "1" : "0");
        json.put("gchat", gchat ? "1" : "0");
        return new RoomId(sendRequest(json, 3005));
    } catch (JSONException e) {
        e.printStackTrace();
        return null;
    }
}

    



    /**************************************************
     * 进入房间
     **************************************************/

    
    public static RoomMemberList joinRoom(String room_id, String user_id, String location, String nickname, String company, String title, 
            			boolean in_share_info ) {
    try {
        JSONObject json = new JSONObject();
        json.put("room_id", room_id);
        json.put("user_id", user_id);
        json.put("location", location);
        json.put("name", nickname);
        json.put("company", company);
        json.put("title", title);
        json.put("head", in_share_info ? "1" : "0");

        return new RoomMemberList(sendRequest(json, 3006));
    } catch (JSONException e) {
        e.printStackTrace();
        return null;
    }
}

    


    /**
     * Sends one request and waits for its single reply. It returns the reply's api_content, a
     * -9998 result when sendJSON returns 0, or a -9999 result on interrupt or any caught
     * exception.
     */
    private static JSONObject sendRequest(JSONObject request, int api_type) {
        try {
            ChatMediaUtils.logInfo("IS-EXCHANGE-API", "sendJsonMsg(" + api_type + "):" + request.toString());
            // A fresh one-slot queue per call, so the observer of this request hands its reply
            // only to this caller.
            ArrayBlockingQueue queue = new ArrayBlockingQueue(1);
            int identify = ISSocketMessageCenter.messageCenter().sendJSON(
                    request, api_type, "CamCard", 10L,
                    new JsonResponseObserver(api_type, queue));
            ChatMediaUtils.logInfo("IS-EXCHANGE-API", "sendJSON(" + api_type + "):" + identify);
            if (identify != 0) {
                try {
                    // take() blocks until the observer adds a JSON object; if the thread is
                    // interrupted, control falls through to the -9999 result below.
                    return (JSONObject) queue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                return new BaseResult(-9998, null).toJSONObject();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on interrupt or a caught exception; the method returns null only if building
        // this JSON also fails.
        try {
            return new BaseResult(-9999, null).toJSONObject();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
