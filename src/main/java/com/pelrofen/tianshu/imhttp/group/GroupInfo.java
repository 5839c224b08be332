package com.pelrofen.tianshu.imhttp.group;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/** The reply of get_group_info: the group's profile. */
public class GroupInfo extends Stoken {
    private static final long serialVersionUID = 1L;

    public GroupInfoData data;

    public GroupInfo(JSONObject json) {
        super(json);
    }

    /** A group's profile: id and number, name, owner, size, whether it is public and how to join. */
    public static class GroupInfoData extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String gid;
        public String gnumber;
        public String gname;
        public String master;
        public String introduce;
        public String industry;
        public String region;
        public String label;
        public int type;
        public int size;
        public int capacity;
        public int is_public;
        public int join_check;
        public int access_member;
        public int remind;
        public int save_flag;
        /** 1 when the user asking is a member of the group. */
        public int in_group;

        public GroupInfoData() {
            super(null);
        }

        public GroupInfoData(JSONObject json) {
            super(json);
        }

        public boolean isInGroup() {
            return in_group == 1;
        }
    }
}
