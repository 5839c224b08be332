/*
 * Recommended-card notice without fields of its own; BaseMessage receives the JSON.
 */
package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** A recommended card (Type 30). */
public class RecommendCardMessage03 extends BaseMessage {

    public RecommendCardMessage03(JSONObject jobj) {
        super(jobj);
    }
}
