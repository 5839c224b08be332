/*
 * API response that holds an array of SyncedCardData; the constructor passes the JSON to
 * ApiContent.
 */
package com.pelrofen.camcard.cloudsync.entity;

import com.pelrofen.tianshu.base.ApiContent;

import org.json.JSONObject;

public class SyncedCardResponse extends ApiContent {
    public SyncedCardData[] data;

    public SyncedCardResponse(JSONObject object) {
        super(object);
    }
}
