/*
 * A result that carries only a ret code, where RET_OK (0) means success and RET_CANCEL (1) means
 * the user cancelled.
 */
package com.pelrofen.jsjson;

import org.json.JSONObject;

/**
 * 功能描述: 名片全能王回调数据基础类，与WebView进行交互
 */
public class CallWebDataBase extends CallWebData {
    public static final int RET_OK = 0; // 成功
    public static final int RET_CANCEL = 1; // 取消

    public CallWebDataBase(JSONObject jsonObject) {
        super(jsonObject);
    }

    public int ret;
}
