package com.pelrofen.camcard.data.cardstyle;

import java.io.Serializable;

/**
 * One background of a card style template: its key ("self_bg" for the user's own picture), the
 * style key that picks the template's page HTML, its sample and full picture URLs and the
 * "1"/"0" flags default, chosen by the user, for premium users only and already moved to the
 * server.
 */
public class CardStyleBackground implements Serializable {
    private static final long serialVersionUID = 1L;

    private String bg_key;
    private String style_key;
    private String bg_sample_url;
    private String bg_url;
    private String is_default;
    private String is_user_chosen;
    private String is_vip_only;
    private String is_server_transfer;

    public String getBg_key() {
        return bg_key;
    }

    public void setBg_key(String bg_key) {
        this.bg_key = bg_key;
    }

    public String getStyle_key() {
        return style_key;
    }

    public void setStyle_key(String style_key) {
        this.style_key = style_key;
    }

    public String getBg_sample_url() {
        return bg_sample_url;
    }

    public void setBg_sample_url(String bg_sample_url) {
        this.bg_sample_url = bg_sample_url;
    }

    public String getBg_url() {
        return bg_url;
    }

    public void setBg_url(String bg_url) {
        this.bg_url = bg_url;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }

    public String getIs_user_chosen() {
        return is_user_chosen;
    }

    public void setIs_user_chosen(String is_user_chosen) {
        this.is_user_chosen = is_user_chosen;
    }

    public String getIs_vip_only() {
        return is_vip_only;
    }

    public void setIs_vip_only(String is_vip_only) {
        this.is_vip_only = is_vip_only;
    }

    public String getIs_server_transfer() {
        return is_server_transfer;
    }

    public void setIs_server_transfer(String is_server_transfer) {
        this.is_server_transfer = is_server_transfer;
    }
}
