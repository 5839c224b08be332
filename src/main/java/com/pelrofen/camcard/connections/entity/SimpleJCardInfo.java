/*
 * Groups one edited card's name, phone, organization and email entries as arrays; the constructor
 * hands the JSON to the BaseJsonObj parent.
 */
package com.pelrofen.camcard.connections.entity;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import org.json.JSONObject;

/**
 * 名片夹编辑的名片信息的实体类
 */
public class SimpleJCardInfo extends BaseJsonObj {

    public SimpleNameData[] name;// 姓名
    public SimplePhoneData[] telephone;// 电话
    public SimpleOrganization[] org;// 单位
    public SimpleEmailData[] email;// 邮箱

    public SimpleJCardInfo(JSONObject json) {
        super(json);
    }
}
