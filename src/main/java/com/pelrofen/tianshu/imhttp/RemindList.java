package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

/** Per friend whether new messages remind the user, since a time. */
public class RemindList extends Stoken {
    private static final long serialVersionUID = 1L;

    public Remind[] data;

    public RemindList(JSONObject json) {
        super(json);
    }

    /** Whether messages of uid remind the user (remind 1), and when that was set. */
    public static class Remind extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String uid;
        public int remind;
        public long timestamp;

        public Remind(JSONObject json) {
            super(json);
        }

        public Remind(String uid, int remind) {
            super(null);
            this.uid = uid;
            this.remind = remind;
        }

        @Override
        public String toString() {
            return "Remind [uid=" + uid + ", remind=" + remind + ", timestamp=" + timestamp + "]";
        }
    }
}
