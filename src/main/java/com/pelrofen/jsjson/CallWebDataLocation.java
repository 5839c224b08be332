/*
 * A location result for the web page, holding a Coords object with latitude and longitude as
 * doubles.
 */
package com.pelrofen.jsjson;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * 功能描述: 名片全能王回调数据获取本地与WebView进行交互
 */
public class CallWebDataLocation extends CallWebData {

    public CallWebDataLocation(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Static, so it can be built from its own JSONObject without an enclosing CallWebDataLocation.
     */
    public static final class Coords extends BaseJsonObj {

        public double latitude;
        public double longitude;
        public Coords(JSONObject jsonObject) {
            super(jsonObject);
        }
    }
    /**
     * 坐标信息
     */
    public Coords coords;

}
