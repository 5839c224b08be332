/*
 * Reads the reply for a group's invitation link: the Stoken part plus a Data object that holds the
 * link url and when it expires.
 */
package com.pelrofen.tianshu.imhttp.group;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/** A group's invitation link and when it expires. */
public class GroupSharedLinkInfo extends Stoken {
    private static final long serialVersionUID = 1L;

    public Data data;

    public GroupSharedLinkInfo(JSONObject json) {
        super(json);
    }

    public static class Data extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String url;
        public long expired;

        public Data(JSONObject json) {
            super(json);
        }
    }
}
