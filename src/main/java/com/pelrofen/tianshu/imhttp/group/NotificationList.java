package com.pelrofen.tianshu.imhttp.group;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/** The IM notifications since a time: each has a type, a time and its content. */
public class NotificationList extends Stoken {
    private static final long serialVersionUID = 1L;

    public static final int NOTIFY_16_INFOFLOW_NOFITY = 16;
    public static final int NOTIFY_18_INFOFLOW_LIKE_NOFITY = 18;
    public static final int NOTIFY_19_INFOFLOW_SCOPE_NOFITY = 19;

    public NotifiMsg[] data;

    public NotificationList(JSONObject json) {
        super(json);
    }

    /** One notification; its content is read by the class its type names. */
    public static class NotifiMsg extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public int type;
        public long time;
        public JSONObject content;

        public NotifiMsg(JSONObject json) {
            super(json);
        }

        public int getType() {
            return type;
        }

        public JSONObject getContent() {
            return content;
        }
    }
}
