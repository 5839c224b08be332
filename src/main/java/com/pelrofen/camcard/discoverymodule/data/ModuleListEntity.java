/*
 * Holds one entry inside a module's list: a display name, an optional summary, a link, three icon
 * URLs of rising resolution, and notice and upgrade counters. The JSONObject is handed to the
 * BaseJsonObj constructor. DiscoveryFragment shows name, shows summary only when it is non-empty,
 * and picks among icon_s, icon_m and icon_b by screen density.
 */
package com.pelrofen.camcard.discoverymodule.data;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

public class ModuleListEntity extends BaseJsonObj {

    private static final long serialVersionUID = 2764104720982810070L;
    public String name;
    public String url;
    public String summary;
    /**
     * pickIconUrl uses icon_s below medium density (160 dpi), icon_m from 160 up to 239 dpi, and
     * icon_b from 240 dpi.
     */
    public String icon_s;
    public String icon_m;
    public String icon_b;
    public int id;
    @Deprecated
    public int level;
    public int content_notice;
    public int app_upgrade;

    public ModuleListEntity(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getIcon_b() {
        return icon_b;
    }

    public String getIcon_m() {
        return icon_m;
    }

    public String getIcon_s() {
        return icon_s;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getApp_upgrade() {
        return app_upgrade;
    }

    public void setApp_upgrade(int app_upgrade) {
        this.app_upgrade = app_upgrade;
    }

    public void setIcon_b(String icon_b) {
        this.icon_b = icon_b;
    }

    public void setIcon_m(String icon_m) {
        this.icon_m = icon_m;
    }

    public void setIcon_s(String icon_s) {
        this.icon_s = icon_s;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getContent_notice() {
        return content_notice;
    }

    public void setContent_notice(int nContentNoticeCount) {
        this.content_notice = nContentNoticeCount;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
