package com.pelrofen.camcard.data.cardstyle;

import java.util.Map;

/**
 * What a card style save sends: how the card shows (card_style), and for a template page the
 * template, background and information switches, or the user's own background picture.
 */
public class CardStyleUploadContentBean {
    private int card_style;
    private String template_id;
    private String bg_key;
    private Map<String, Integer> switch_config;
    private String self_bg;

    public int getCard_style() {
        return card_style;
    }

    public void setCard_style(int card_style) {
        this.card_style = card_style;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public String getBg_key() {
        return bg_key;
    }

    public void setBg_key(String bg_key) {
        this.bg_key = bg_key;
    }

    public Map<String, Integer> getSwitch_config() {
        return switch_config;
    }

    public void setSwitch_config(Map<String, Integer> switch_config) {
        this.switch_config = switch_config;
    }

    public String getSelf_bg() {
        return self_bg;
    }

    public void setSelf_bg(String self_bg) {
        this.self_bg = self_bg;
    }
}
