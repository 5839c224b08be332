package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** A request to exchange cards (Type 18): who asks, how (Mode) and the token to answer with. */
public class RequestExchangeMessage extends BaseMessage {
    public int Msg_type;
    public int Mode;
    public String From_userid;
    public String From_profile_key;
    public String Exchange_token;
    public String Vcf_id;

    public RequestExchangeMessage(JSONObject jobj) {
        super(jobj);
    }

    public int getMsgType() {
        return Msg_type;
    }

    public int getMode() {
        return Mode;
    }

    public String getExchangeToken() {
        return Exchange_token;
    }

    public String getVcfId() {
        return Vcf_id;
    }
}
