/*
 * Recommended-card notice without fields of its own; BaseMessage receives the JSON.
 */
package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** A recommended card (Type 32). */
public class RecommendCardMessage04 extends BaseMessage {

    public RecommendCardMessage04(JSONObject jobj) {
        super(jobj);
    }
}
