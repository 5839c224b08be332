package com.pelrofen.isshare;

import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase checks with the billing server. The request is the one the cloud-credit and premium
 * screens send (pay/googleplay through TianShuAPI.payByGooglePlay).
 */
public class IsShareApi {

    /**
     * Hands a store purchase to the server. True only when the server accepts it (ret "0"); a
     * store the server does not take, an empty or unreadable answer count as not verified. Server
     * errors are thrown for the caller to tell apart.
     */
    public static boolean verifyPurchase(String store, String signature, String receipt) throws TianShuException {
        if (!"google_play".equals(store)) {
            return false;
        }
        BcrApplication app = BcrApplication.getAppInstance();
        JSONObject body = new JSONObject();
        try {
            body.put("user_id", app.getCurrentAccount().getUid());
            body.put("client_app", app.getClientAppId());
            // The property bought is the purchase's developer payload, as the order screen sends it.
            body.put("property", new JSONObject(receipt).optString("developerPayload"));
            body.put("sign", signature);
            body.put("receipt", receipt);
        } catch (JSONException e) {
            return false;
        }
        String post = body.toString();
        String result = TianShuAPI.payByGooglePlay(TianShuAPI.md5Hex(UUID.randomUUID().toString()),
                TianShuAPI.signBody(post), post);
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        try {
            return TextUtils.equals("0", new JSONObject(result).optString("ret"));
        } catch (JSONException e) {
            return false;
        }
    }
}
