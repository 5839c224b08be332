/*
 * Jump request for the batch private message page. It carries a list of items, each giving a
 * company id and name, a position and a department.
 */
package com.pelrofen.jsjson;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * 功能描述：打开批量发送私信页面
 */
public class JumpBatchSendPrivateMsg extends ActionJumpData {

    /**
     * 职位列表
     */
    public Item[] list;

    public JumpBatchSendPrivateMsg(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Each item is a separate BaseJsonObj built from its own JSONObject through this constructor.
     */
    public static final class Item extends BaseJsonObj {
        /**
         * 公司Id
         */
        public String company_id;
        /**
         * 职位名字
         */
        public String position;
        /**
         * 部门
         */
        public String department;
        /**
         * 公司name
         */
        public String company_name;

        public Item(JSONObject jsonObject) {
            super(jsonObject);
        }
    }
}
