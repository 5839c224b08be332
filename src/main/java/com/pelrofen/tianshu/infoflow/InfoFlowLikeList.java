package com.pelrofen.tianshu.infoflow;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/** Who liked a post. */
public class InfoFlowLikeList extends Stoken {
    private static final long serialVersionUID = 1L;

    public InfoFlowLikeEntity[] data;

    /** One like: who (uid), when, and whether it stands (state 1) or was taken back. */
    public static class InfoFlowLikeEntity extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String uid;
        public int state;
        public long time;

        public InfoFlowLikeEntity(JSONObject json) {
            super(json);
        }
    }

    public InfoFlowLikeList(JSONObject json) {
        super(json);
    }

    public InfoFlowLikeList(int ret) {
        super(ret, null, 0);
    }
}
