package com.pelrofen.camcard.data;

import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/**
 * List of records, each keyed by file name, user and group order.
 */
public class GroupOrderOrCollectCardList extends Stoken {

    public GroupOrderOrCollectCardList(JSONObject jsonObject) {
        super(jsonObject);
    }

    public static class Data extends BaseJsonObj {

        public String file_name;

        public String user_id;

        public String group_order;

        public long timestamp;

        public Data(JSONObject jsonObject) {
            super(jsonObject);
        }

        /**
         * Equal when file_name, user_id and group_order all match. timestamp is ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Data)) {
                return false;
            }
            Data u = (Data) o;
            if (u == this) {
                return true;
            }
            if (u != null) {
                // Null on one side only means unequal; both null counts as a match.
                if (this.file_name == null && u.file_name != null || this.file_name != null && u.file_name == null) {
                    return false;
                }
                if (this.file_name != null && u.file_name != null && !this.file_name.equals(u.file_name)) {
                    return false;
                }
                if (this.user_id == null && u.user_id != null || this.user_id != null && u.user_id == null) {
                    return false;
                }
                if (this.user_id != null && u.user_id != null && !this.user_id.equals(u.user_id)) {
                    return false;
                }
                if (this.group_order == null && u.group_order != null || this.group_order != null && u.group_order == null) {
                    return false;
                }
                if (this.group_order != null && u.group_order != null && !this.group_order.equals(u.group_order)) {
                    return false;
                }
                return true;
            }
            return false;
        }

    }

    public Data[] data;


}
