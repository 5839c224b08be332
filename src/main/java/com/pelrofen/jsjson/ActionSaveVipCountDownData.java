/*
 * Carries the new VIP countdown end time in milliseconds for the update_vip_count_down call; the
 * constructor only delegates to BaseJsonObj.
 */
package com.pelrofen.jsjson;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * 功能描述： ACTION_UPDATE_VIP_COUNT_DOWN 方法名：  update_vip_count_down<br> 更新VIP倒计时结束时间
 */

public class ActionSaveVipCountDownData extends BaseJsonObj {
    /**
     * 倒计时结束时间, 毫秒
     */
    public long count_down_time;

    public ActionSaveVipCountDownData(JSONObject jsonObject) {
        super(jsonObject);
    }

}
