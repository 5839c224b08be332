/*
 * Holds one module of the discovery page: a titled group with an optional "more" link, a display
 * style and an array of ModuleListEntity items. It is built by passing a JSONObject to the
 * BaseJsonObj constructor. DiscoveryFragment reads style to choose the group layout, and reads
 * list, type_name, type_more, type_url, column_count and hw to fill it.
 */
package com.pelrofen.camcard.discoverymodule.data;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

public class ActivityModuleEntity extends BaseJsonObj {

    private static final long serialVersionUID = 5914238529031308990L;
    /**
     * DiscoveryFragment tests only STYLE_GRID, STYLE_CARD and STYLE_RIGHTLIST; any other style,
     * including null, renders as a plain list using the left item layout.
     */
    public static final String STYLE_IMAGE = "image";
    public static final String STYLE_GRID = "grid";
    public static final String STYLE_CARD = "card";
    public static final String STYLE_LEFTLIST = "leftlist";
    public static final String STYLE_RIGHTLIST = "rightlist";
    public int type_id;
    public String type_name;
    public String type_url;
    public int type_notice;
    /**
     * Width-to-height ratio for card items: DiscoveryFragment divides the card width by it, and
     * uses 1.5 when it is zero or negative.
     */
    public double hw;
    /**
     * 活动列表
     */
    public ModuleListEntity[] list;
    public int type_time;
    public String type_more;
    public String style;
    /**
     * Cards per row in card style; zero or less falls back to 2.
     */
    public int column_count;

    /**
     * 模块展示方式
     */
    public int type_mode;
    public static final int VALUE_MODE_FOUR = 1;
    public static final int VALUE_MODE_GALLERY = 2;

    public ActivityModuleEntity(JSONObject jsonObject) {
        super(jsonObject);
    }

    public int getType_id() {
        return type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public String getType_url() {
        return type_url;
    }

    public ModuleListEntity[] getList() {
        return list;
    }

    public int getType_time() {
        return type_time;
    }

    public String getType_more() {
        return type_more;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public void setType_url(String type_url) {
        this.type_url = type_url;
    }

    public void setList(ModuleListEntity[] list) {
        this.list = list;
    }

    public void setType_time(int type_time) {
        this.type_time = type_time;
    }

    public void setType_more(String type_more) {
        this.type_more = type_more;
    }

    public int getType_mode() {
        return type_mode;
    }

    public void setType_mode(int type_mode) {
        this.type_mode = type_mode;
    }

    /**
     * Any nonzero type_notice counts as a dot, negative values included.
     */
    public boolean hasDot() {
        return type_notice != 0;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
