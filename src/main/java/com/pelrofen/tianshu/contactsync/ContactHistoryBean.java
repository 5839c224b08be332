/*
 * Serializable result of a contact history query: ret, status, err, tip and time, plus Data with
 * totals, per-tier upload counts and history entries.
 */
package com.pelrofen.tianshu.contactsync;

import java.io.Serializable;

public class ContactHistoryBean implements Serializable {

    public int ret;
    public int status;
    public String err;
    public String tip;
    public long time;
    public Data data;

    public class Data implements Serializable {
        public int status;
        public int total;
        public Integer normal_user_upload_num;
        public Integer vip_user_upload_num;
        public ContactSyncHistory[] history_list;
    }
}
