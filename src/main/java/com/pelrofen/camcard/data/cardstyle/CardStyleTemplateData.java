/*
 * Serializable holder of one card style template with getters and setters only. Its collections
 * start empty rather than null, so callers can read bg, ecard_html, switch_config and
 * switch_display_name without a null check unless a setter has stored null. The getters hand out
 * the stored collections themselves, so changes made through them alter this template.
 */
package com.pelrofen.camcard.data.cardstyle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One card style template: its id and sample picture, its backgrounds, the page HTML per
 * background style key (with bg_placeholder standing for the background's URL) and the size of
 * the background, which information switches it has (switch_config: key to state, 1 shown,
 * 0 hidden, 2 always shown, 3 always hidden) and their names, and the "1"/"0" flags default,
 * chosen by the user and for premium users only.
 */
public class CardStyleTemplateData implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized templates readable across builds as long as the
     * fields stay compatible; changing it makes older serialized forms fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String template_id;
    private String sample_url;
    private List<CardStyleBackground> bg = new ArrayList<>();
    /**
     * LinkedHashMap keeps the background style keys in insertion order, so iterating the HTML map
     * yields them in the order they were put.
     */
    private Map<String, String> ecard_html = new LinkedHashMap<>();
    private String bg_placeholder;
    private String bg_width;
    private String bg_height;
    /**
     * Declared as LinkedHashMap rather than Map, so its getter and setter require that type and
     * the switches keep their insertion order.
     */
    private LinkedHashMap<String, Integer> switch_config = new LinkedHashMap<>();
    private Map<String, String> switch_display_name = new LinkedHashMap<>();
    private String is_default;
    private String is_user_chosen;
    private String is_vip_only;

    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public String getSample_url() {
        return sample_url;
    }

    public void setSample_url(String sample_url) {
        this.sample_url = sample_url;
    }

    /**
     * Returns the live list rather than a copy, so adding or removing backgrounds through it
     * changes this template.
     */
    public List<CardStyleBackground> getBg() {
        return bg;
    }

    public void setBg(List<CardStyleBackground> bg) {
        this.bg = bg;
    }

    public Map<String, String> getEcard_html() {
        return ecard_html;
    }

    public void setEcard_html(Map<String, String> ecard_html) {
        this.ecard_html = ecard_html;
    }

    public String getBg_placeholder() {
        return bg_placeholder;
    }

    public void setBg_placeholder(String bg_placeholder) {
        this.bg_placeholder = bg_placeholder;
    }

    public String getBg_width() {
        return bg_width;
    }

    public void setBg_width(String bg_width) {
        this.bg_width = bg_width;
    }

    public String getBg_height() {
        return bg_height;
    }

    public void setBg_height(String bg_height) {
        this.bg_height = bg_height;
    }

    public LinkedHashMap<String, Integer> getSwitch_config() {
        return switch_config;
    }

    public void setSwitch_config(LinkedHashMap<String, Integer> switch_config) {
        this.switch_config = switch_config;
    }

    public Map<String, String> getSwitch_display_name() {
        return switch_display_name;
    }

    public void setSwitch_display_name(Map<String, String> switch_display_name) {
        this.switch_display_name = switch_display_name;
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
}
