package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** A card recognised by the service was updated (Type 48). */
public class DpsCardUpdateMessage extends BaseMessage {
    /** Id of the system notification that shows dps card updates (posted by MessageUtil). */
    public static final int DPS_CARD_UPDATE_MSG_ID = 3002;

    public String Vcf_id;
    public String Vcf_data;
    public String Url;
    public String Snd_content;
    public String apn_page;

    public DpsCardUpdateMessage(JSONObject jobj) {
        super(jobj);
    }
}
