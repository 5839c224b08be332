/*
 * Holds the signature made with the JS SDK key and the timestamp that the JavaScript side keeps
 * for renewing that signature.
 */
package com.pelrofen.jsjson;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * 名片全能王js配置数据
 */
public class ConfigData extends BaseJsonObj {

    public ConfigData(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * 基头jssdk密钥加密生成的签名
     */
    public String signature;
    /**
     * 时间戳:保存在JS端，用于更新签名使用
     */
    public long timestamp;

}
