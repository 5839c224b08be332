package com.pelrofen.camcard.data.cardstyle;

/**
 * A card style save request: its type (2 the chosen style, 3 an uploaded own background), whether
 * it adds a new e-card (is_add_profile 1) or changes the one of ecard_id, and its content.
 */
public class CardStyleUploadBean {
    private int type;
    private int is_add_profile;
    private String ecard_id;
    private CardStyleUploadContentBean content;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIs_add_profile() {
        return is_add_profile;
    }

    public void setIs_add_profile(int is_add_profile) {
        this.is_add_profile = is_add_profile;
    }

    public String getEcard_id() {
        return ecard_id;
    }

    public void setEcard_id(String ecard_id) {
        this.ecard_id = ecard_id;
    }

    public CardStyleUploadContentBean getContent() {
        return content;
    }

    public void setContent(CardStyleUploadContentBean content) {
        this.content = content;
    }
}
