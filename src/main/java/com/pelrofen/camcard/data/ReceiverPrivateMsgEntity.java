package com.pelrofen.camcard.data;

import com.pelrofen.tianshu.base.ApiContent;
import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * The private messages received by the user (reply of request 6003, also kept as JSON in the
 * message list).
 */
public class ReceiverPrivateMsgEntity extends ApiContent {

    public Data[] data;

    public ReceiverPrivateMsgEntity(JSONObject obj) {
        super(obj);
    }

    /** One received message; status 1 and 2 hide the reply buttons, 3 shows the reply. */
    public static class Data extends BaseJsonObj {
        public String msg_id;
        public String msg_group_id;
        public String from_uid;
        public String from_name;
        public String from_avatar;
        public String from_company;
        public String from_position;
        public String snd_content;
        public long upload_time;
        public int status;

        public Data(JSONObject obj) {
            super(obj);
        }
    }
}
