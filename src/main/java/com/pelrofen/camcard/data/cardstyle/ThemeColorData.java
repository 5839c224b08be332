package com.pelrofen.camcard.data.cardstyle;

/**
 * One theme colour of the card styles: its hex value and whether the user chose it and whether it
 * is for premium users only ("1"/"0").
 */
public class ThemeColorData {
    private String color_hex;
    private String is_user_chosen;
    private String is_vip_only;

    public String getColor_hex() {
        return color_hex;
    }

    public void setColor_hex(String color_hex) {
        this.color_hex = color_hex;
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

    public boolean isUserChosen() {
        return "1".equals(is_user_chosen);
    }

    public boolean isVipOnly() {
        return "1".equals(is_vip_only);
    }
}
