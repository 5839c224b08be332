/*
 * Holds one link's title, URL, summary, icon path and an app page number, filled either from JSON
 * through the BaseJsonObj parent or locally from a URL, title and thumbnail. A zero app_url marks
 * a plain web link; any other value is an app page id.
 */
package com.pelrofen.tianshu.infoflow;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import org.json.JSONObject;

/**
 * WebLink信息包括四部分
 * 
 * 
 */
public class WebPageData extends BaseJsonObj {
    public String title;
    public String url;
    public String summery;
    public String icon;
    public int app_url;

    public WebPageData(JSONObject jsonObj) {
        super(jsonObj);

    }

    /**
     * summery and app_url keep their defaults, so an object built here reports isWebLink true.
     */
    public WebPageData(String url, String title, String thumbNailPath) {
        super((JSONObject) null);
        this.url = url;
        this.title = title;
        this.icon = thumbNailPath;
    }

    /**
     * Any non-zero app_url, negative included, makes this false.
     */
    public boolean isWebLink() {
        if (app_url == 0) {
            return true;
        } else {
            return false;
        }
    }

    public int getAppPageId() {
        return app_url;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbPath() {
        return icon;
    }

    public void setSummery(String summery) {
        this.summery = summery;
    }

    public String getSummery() {
        return summery;
    }

    public String getUrl() {
        return url;
    }

    public String toString() {
        return "WebPageData{" + ", title='" + title + '\'' + ", url='" + url + '\'' + ", summery='" + summery + '\''
                + ", icon='" + icon + '\'' + '}';

    }

}
