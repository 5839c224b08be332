package com.pelrofen.camcard.data;

import com.pelrofen.tianshu.base.ApiContent;

import org.json.JSONObject;

/** The key a secretary scans to pair with the boss (reply of request 4217). */
public class BossQrKey extends ApiContent {

    public String qrcode;

    public BossQrKey(JSONObject obj) {
        super(obj);
    }
}
