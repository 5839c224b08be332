/*
 * Model of a JSON config response holding open-screen purchase settings. Each configuration
 * carries display strings and an array of payment options, and each option names a product and how
 * it is paid. The base classes receive the JSON object, and filling the fields from it is left to
 * them.
 */
package com.pelrofen.camcard.main.data;

import com.pelrofen.tianshu.base.ApiContent;
import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

public class CCOperationPlatformConfigData extends ApiContent {
    /**
     * Payment-channel identifier strings, exposed as constants for callers.
     */
    public static final String PAY_WAY_GOOGLE = "googleplay";
    public static final String PAY_WAY_ALIPAY = "alipay";
    public static final String PAY_WAY_WXPAY = "wxpay";

    public OpenScreenConfig open_screen_config;
    /** the same for the products without a free trial */
    public OpenScreenConfig open_screen_config_without_free_trial;

    public CCOperationPlatformConfigData(JSONObject json) {
        super(json);
    }

    public static class OpenScreenConfig extends BaseJsonObj {

        public String button_desc;
        public String price_desc;
        public String try_desc;
        /** the price line, with <$price> and <$price_follow> filled from the store */
        public String product_desc;
        public Pay[] pay;
        public OpenScreenConfig(JSONObject json) {
            super(json);
        }
    }

    public static class Pay extends BaseJsonObj{

        public String product_id;
        public String product_name;
        public String pay_type;
        public String pay_desc;
        /**
         * This is held as a string, so reading it as true or false is up to the caller.
         */
        public String auto_renew;

        public Pay(JSONObject json) {
            super(json);
        }
    }
}
