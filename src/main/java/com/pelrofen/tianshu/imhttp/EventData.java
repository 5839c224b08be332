package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

/** An event the IM channel pushes. */
public class EventData extends BaseJsonObj {
    private static final long serialVersionUID = 1L;


    public EventData(JSONObject json) {
        super(json);
    }

    /** What happened (type, e.g. 101: logged in elsewhere) and to which group. */
    public static class EventType extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public int type;
        public String gid;

        public EventType(JSONObject json) {
            super(json);
        }
    }
}
