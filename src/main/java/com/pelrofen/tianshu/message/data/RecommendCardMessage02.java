/*
 * Recommended-card notice without fields of its own; BaseMessage receives the JSON.
 */
package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** A recommended card (Type 29). */
public class RecommendCardMessage02 extends BaseMessage {

    public RecommendCardMessage02(JSONObject jobj) {
        super(jobj);
    }
}
