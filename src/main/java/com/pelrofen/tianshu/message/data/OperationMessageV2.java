/*
 * Version-two operations message (Type 34) carrying a title, summary, icon, message id, msg_type
 * and apn fields, plus two nested models built from JSON objects: UrlInfo with the link, a scheme
 * URL and two int flags, and MiddlePageInfo with a button name and content for the middle page.
 */
package com.pelrofen.tianshu.message.data;

import com.pelrofen.tianshu.message.BaseJsonMsg;

import org.json.JSONObject;

public class OperationMessageV2 extends BaseMessage {
    public UrlInfo url_info; //** url 相关 */
    public String msg_num;
    public String title;
    public String is_apn;
    public int msg_type;
    public int is_middle_page;//** 是否要中间页*/
    public String icon; //** 图标 icon 的 URL*/
    public String msg_id;
    public String extra;
    public MiddlePageInfo middle_page_info; //** 中间页的信息*/
    public String apn_title;
    public String summary;//** 摘要信息*/
    public String apn_page; //** 要apn的界面*/

    public OperationMessageV2(JSONObject jobj) {
        super(jobj);
    }


    public static class MiddlePageInfo extends BaseJsonMsg {
        public String btn_name;
        public String content;

        /**
         * The no-arg constructors of both nested classes create empty instances without JSON.
         */
        public MiddlePageInfo() {

        }

        public MiddlePageInfo(JSONObject jobj) {
            super(jobj);
        }
    }

    public static class UrlInfo extends BaseJsonMsg {
        public String url;    //** 链接地址*/
        public int is_inside;
        public String scheme_url;
        public int is_take_register;


        public UrlInfo() {
        }

        public UrlInfo(JSONObject jobj) {
            super(jobj);
        }


    }

}
