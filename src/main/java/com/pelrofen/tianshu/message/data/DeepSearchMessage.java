package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** A deep company search finished (Type 43): the search, its result count and where to see it. */
public class DeepSearchMessage extends BaseMessage {
    public String Id;
    public String Keyword;
    public int Num;
    public String Url;
    public String Snd_content;
    public String apn_page;

    public DeepSearchMessage(JSONObject jobj) {
        super(jobj);
    }
}
