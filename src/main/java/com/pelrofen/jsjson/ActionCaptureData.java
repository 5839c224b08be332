/*
 * Carries the capture call's optional maximum photo width and height; the constructor only hands
 * the JSON object to BaseJsonObj.
 */
package com.pelrofen.jsjson;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * 功能描述：调用名片全能王拍照，然后将照片保存在本地磁盘中，返回本地路径<br>方法名：capture
 */
public class ActionCaptureData extends BaseJsonObj {

    /**
     * 图片的最大尺寸此属性可选，不填时取原图尺寸
     */
    public int max_width;
    /**
     * 图片的最大尺寸此属性可选，不填时取原图尺寸
     */
    public int max_height;

    public ActionCaptureData(JSONObject jsonObject) {
        super(jsonObject);
    }
}
