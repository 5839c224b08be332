package com.pelrofen.tianshu.imhttp.group;

import android.text.TextUtils;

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
        public int region;
        /** The group's tags. */
        public String[] label;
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

        /** The local picture of the group, as its row keeps it. */
        private String icon;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        /** The tags as one text, comma separated, the way the local group row keeps them. */
        public String getLabel() {
            return label == null ? null : TextUtils.join(",", label);
        }

        public void setLabel(String text) {
            label = TextUtils.isEmpty(text) ? null : text.split(",");
        }
    }
}
