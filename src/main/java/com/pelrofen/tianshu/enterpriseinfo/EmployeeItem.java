package com.pelrofen.tianshu.enterpriseinfo;

import com.pelrofen.tianshu.connection.BaseContactItem;

import org.json.JSONObject;

/**
 * One employee of a company page (a contact of type TYPE_EMPLOYEE): the person's card
 * (card_type 1 the user's own, 2 a card in the user's holder), how to reach them, and where the
 * card came from.
 */
public class EmployeeItem extends BaseContactItem {
    private static final long serialVersionUID = 1L;

    public int card_type;
    /** 1: a private message can be sent; 2: an exchange request is pending. */
    public int status;
    /** The look of the card's row, 0 to 3. */
    public int style;
    /** 2 once the avatar is known to be missing. */
    public int has_avatar;

    public EmployeeItem(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getUser_id() {
        return user_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStyle() {
        return style;
    }

    public int hasAvatar() {
        return has_avatar;
    }

    public void setHasAvatar(int hasAvatar) {
        this.has_avatar = hasAvatar;
    }
}
