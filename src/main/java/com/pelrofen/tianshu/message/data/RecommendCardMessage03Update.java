package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** A recommended card was updated (Type 37): whose and which card. */
public class RecommendCardMessage03Update extends BaseMessage {
    public String user_id;
    public String vcf_id;

    public RecommendCardMessage03Update(JSONObject jobj) {
        super(jobj);
    }
}
