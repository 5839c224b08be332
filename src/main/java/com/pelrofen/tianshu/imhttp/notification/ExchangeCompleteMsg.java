package com.pelrofen.tianshu.imhttp.notification;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import org.json.JSONObject;

/** A card exchange completed: with whom and which card; remind 1 asks to notify. */
public class ExchangeCompleteMsg extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String uid;
    public String vcf_id;
    public String gid;
    /** The recommendation this exchange answers, when it came from one. */
    public String id;
    public int from_type;
    public int remind;

    public ExchangeCompleteMsg(JSONObject json) {
        super(json);
    }

    public boolean isRemind() {
        return remind == 1;
    }
}
