/*
 * Recommended-card notice without fields of its own; BaseMessage receives the JSON.
 */
package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** A recommended card (Type 28). */
public class RecommendCardMessage01 extends BaseMessage {

    public RecommendCardMessage01(JSONObject jobj) {
        super(jobj);
    }
}
