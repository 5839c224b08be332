package com.pelrofen.tianshu.connection;

import org.json.JSONObject;

/** A recommended connection: a contact item with its recommendation status and whether its avatar is loaded. */
public class ConnectionItem extends BaseContactItem {
    private static final long serialVersionUID = 1L;

    public int status;
    public long update_time;
    private boolean hasAvatar;

    public ConnectionItem(JSONObject json) {
        super(json);
    }

    public String getUser_id() {
        return user_id;
    }

    public boolean hasAvatar() {
        return hasAvatar;
    }

    public void setHasAvatar(boolean hasAvatar) {
        this.hasAvatar = hasAvatar;
    }
}
