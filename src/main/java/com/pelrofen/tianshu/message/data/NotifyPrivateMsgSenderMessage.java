package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** A private message was answered (Type 53): the answer and who sent it. */
public class NotifyPrivateMsgSenderMessage extends BaseMessage {
    public String Msg_group_id;
    public String Snd_content;
    public String Url;
    public String apn_page;
    public String Company_name;
    public String Department;
    public String Title;

    public NotifyPrivateMsgSenderMessage(JSONObject jobj) {
        super(jobj);
    }
}
