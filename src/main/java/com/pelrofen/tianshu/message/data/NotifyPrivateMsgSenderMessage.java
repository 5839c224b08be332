package com.pelrofen.tianshu.message.data;

import android.text.TextUtils;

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

    /** Whether the receiver answered (the answer came back in Snd_content); else it was not of interest. */
    public boolean isReplied() {
        return !TextUtils.isEmpty(Snd_content);
    }
}
