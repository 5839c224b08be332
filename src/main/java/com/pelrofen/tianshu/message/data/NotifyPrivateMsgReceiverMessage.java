/*
 * Carries a received private message (Type 52): its group id, text, link and apn_page, none of
 * them assigned here.
 */
package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** A private message was received (Type 52). */
public class NotifyPrivateMsgReceiverMessage extends BaseMessage {
    public String Msg_group_id;
    public String Snd_content;
    public String Url;
    public String apn_page;

    public NotifyPrivateMsgReceiverMessage(JSONObject jobj) {
        super(jobj);
    }
}
