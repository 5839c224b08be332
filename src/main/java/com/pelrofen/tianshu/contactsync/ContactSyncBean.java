/*
 * Contact-sync response read from JSON through Stoken, whose data field holds a count and version
 * in a Data constructed from a JSONObject via BaseJsonObj.
 */
package com.pelrofen.tianshu.contactsync;

import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

public class ContactSyncBean extends Stoken {
    public Data data;

    public ContactSyncBean(JSONObject jsonObject) {
        super(jsonObject);
    }

    public static class Data extends BaseJsonObj {
        public int count;
        public int version;

        public Data(JSONObject jsonObject) {
            super(jsonObject);
        }
    }

}
