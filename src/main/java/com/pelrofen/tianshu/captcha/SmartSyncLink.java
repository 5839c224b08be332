package com.pelrofen.tianshu.captcha;

import com.pelrofen.tianshu.base.ApiContent;
import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * The sign-in pages of the smart-sync services the tool box opens:
 * {"ret":0,"data":{"link":{"outlook":"..","googleContact":"..","salesforce":".."}}}.
 */
public class SmartSyncLink extends ApiContent {
    private static final long serialVersionUID = 1L;

    public Data data;

    public SmartSyncLink(JSONObject jsonObject) {
        super(jsonObject);
    }

    public static class Data extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public Link link;

        public Data(JSONObject jsonObject) {
            super(jsonObject);
        }
    }

    /** One URL per service; a service with no page is null. */
    public static class Link extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String outlook;
        public String googleContact;
        public String salesforce;

        public Link(JSONObject jsonObject) {
            super(jsonObject);
        }
    }
}
