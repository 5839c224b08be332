/*
 * Carries the select_image arguments: a multiple flag and an optional maximum width and height for
 * the picked images.
 */
package com.pelrofen.jsjson;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * 功能描述：从本地相册读取已有图片，然后将照片或裁切后的照片，保存在本地磁盘中，返回本地路径<br>方法名：select_image
 */
public class ActionSelectImageData extends BaseJsonObj {

    /**
     * 最大可选图片数量
     * 0 单张
     * 1 多张
     */
    public int multiple;

    /**
     * 此属性可选，不填时取原图尺寸
     */
    public int max_width;

    /**
     * 此属性可选，不填时取原图尺寸
     */
    public int max_height;

    public ActionSelectImageData(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Only 1 selects several images; 0 and any other value mean single selection.
     */
    public boolean isMultipleSelect() {
        return multiple == 1;
    }
}
