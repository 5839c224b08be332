package com.pelrofen.tianshu.connection;

import org.json.JSONObject;

/** A recommended connection: a contact item with its recommendation status and its avatar state (1 loaded, 2 failed). */
public class ConnectionItem extends BaseContactItem {
    private static final long serialVersionUID = 1L;

    public int status;
    public long update_time;
    /** Why the connection is recommended, shown under its name. */
    public String description;
    private int hasAvatar;

    public ConnectionItem(JSONObject json) {
        super(json);
    }

    public String getUser_id() {
        return user_id;
    }

    public int hasAvatar() {
        return hasAvatar;
    }

    public void setHasAvatar(int hasAvatar) {
        this.hasAvatar = hasAvatar;
    }
}
