/*
 * Wraps a Stoken-based reply that carries an array of entries, each naming a file, a user id, a
 * group_order string and a timestamp. Each entry overrides equals to compare by content rather
 * than by identity.
 */
package com.pelrofen.camcard.data;

import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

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
         * Two entries are equal when file_name, user_id and group_order each match. Two nulls
         * count as a match and a null on one side counts as a mismatch. The timestamp is ignored,
         * so the same file at different times compares equal.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Data)) {
                return false;
            }
            Data other = (Data) o;
            if (other == this) {
                return true;
            }
            if (other != null) {
                // First rejects a null on only one side, then compares the non-null values with
                // String.equals; the same pair of checks repeats for each field.
                if (this.file_name == null && other.file_name != null || this.file_name != null && other.file_name == null) {
                    return false;
                }
                if (this.file_name != null && other.file_name != null && !this.file_name.equals(other.file_name)) {
                    return false;
                }
                if (this.user_id == null && other.user_id != null || this.user_id != null && other.user_id == null) {
                    return false;
                }
                if (this.user_id != null && other.user_id != null && !this.user_id.equals(other.user_id)) {
                    return false;
                }
                if (this.group_order == null && other.group_order != null || this.group_order != null && other.group_order == null) {
                    return false;
                }
                if (this.group_order != null && other.group_order != null && !this.group_order.equals(other.group_order)) {
                    return false;
                }
                return true;
            }
            return false;
        }

    }

    public Data[] data;


}
