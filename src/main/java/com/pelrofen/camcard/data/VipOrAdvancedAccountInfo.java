/*
 * Models an account reply with a VIP block and an advanced-account block, each holding flags,
 * expiry times and auto-renew details split by payment channel. The outer getters read from data
 * and most fall back to 0 when data or adv_info is missing. A second constructor builds the object
 * without JSON from four values.
 */
package com.pelrofen.camcard.data;

import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

public class VipOrAdvancedAccountInfo extends Stoken {

    public static final int VIP_EXPIRE_CODE = 305;

    public VipOrAdvancedAccountInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    public InnerInfo data;

    public static class InnerInfo extends BaseJsonObj {

        public InnerInfo(JSONObject jsonObject) {
            super(jsonObject);
        }

        public int is_vip;

        public int available_dps_num;

        public long dps_deadline;

        public long expire_time;

        public String context;

        public int is_year_vip;

        public int is_month_vip;

        public int is_renew_vip;

        public MultiContext multi_context;

        /**
         * Holds the context text under zh_tw and en, beside the plain context string.
         */
        public static class MultiContext extends com.pelrofen.tianshu.base.BaseJsonObj {

            public MultiContext(org.json.JSONObject jsonObject) {
                super(jsonObject);
            }

            public String zh_tw;

            public String en;
        }

        public AutoOrder renew_info;

        public AdvancedAccount adv_info;

        /**
         * Lists only the scalar fields; multi_context, renew_info and adv_info are left out of the
         * text.
         */
        @Override
        public String toString() {
            return "InnerInfo{" +
                    "is_vip=" + is_vip +
                    ", available_dps_num=" + available_dps_num +
                    ", dps_deadline=" + dps_deadline +
                    ", expire_time=" + expire_time +
                    ", context='" + context + '\'' +
                    ", is_year_vip=" + is_year_vip +
                    ", is_month_vip=" + is_month_vip +
                    ", is_renew_vip=" + is_renew_vip +
                    '}';
        }

        /**
         * Sets only four fields and passes null JSON to the superclass. dps_deadline and the month
         * and renew flags stay 0, while context, multi_context, renew_info and adv_info stay null.
         */
        public InnerInfo(int isVip, int dpsCount, long expireTime, int isYearVip) {
            super(null);
            this.is_vip = isVip;
            this.available_dps_num = dpsCount;
            this.expire_time = expireTime;
            this.is_year_vip = isYearVip;
        }
    }

    // 自动续费信息
    public static class AutoOrder extends BaseJsonObj {

        public AutoOrder(JSONObject jsonObject) {
            super(jsonObject);
        }

        public RenewAlipay alipay;

        public RenewAppstore appstore;
    }

    // 支付宝
    public static class RenewAlipay extends BaseJsonObj {

        public RenewAlipay(JSONObject jsonObject) {
            super(jsonObject);
        }

        public long initial_tm;

        public long nxt_renew_tm;
    }

    // 苹果
    public static class RenewAppstore extends BaseJsonObj {

        public RenewAppstore(JSONObject jsonObject) {
            super(jsonObject);
        }

        public long initial_tm;

        public long nxt_renew_tm;
    }

    // 自动续费的圈子企业账号
    public static class AdvancedAutoOrder extends BaseJsonObj {

        public AdvancedAutoOrder(JSONObject jsonObject) {
            super(jsonObject);
        }

        /**
         * Reuses RenewAppstore for the App Store side and pairs it with Google Play, whereas
         * AutoOrder pairs App Store with Alipay.
         */
        public RenewAppstore appstore;

        public GooglePlaypay googleplay;
    }

    // 谷歌
    public static class GooglePlaypay extends BaseJsonObj {

        public GooglePlaypay(JSONObject jsonObject) {
            super(jsonObject);
        }

        public long initial_tm;

        public long nxt_renew_tm;
    }

    // 圈子专业版/企业版
    public static class AdvancedAccount extends BaseJsonObj {

        public AdvancedAccount(JSONObject jsonObject) {
            super(jsonObject);
        }

        // 账号是否为圈子专业版
        public int is_adv;

        // 账号是否为圈子包月专业版
        public int is_month_adv;

        // 账号是否为圈子包年专业版
        public int is_year_adv;

        // 圈子专业版过期时间
        public long expire_time;

        // 圈子专业版是否开启自动续费
        public int is_renew_adv;

        public AdvancedAutoOrder renew_info;
    }

    public int getVipState() {
        return data != null ? data.is_vip : 0;
    }

    /**
     * Reads as 0 when either data or adv_info is missing.
     */
    public int getAdvancedAccountState() {
        return data != null && data.adv_info != null ? data.adv_info.is_adv : 0;
    }

    /**
     * Writes only into an existing adv_info. When data or adv_info is absent the call does
     * nothing, and the getter keeps returning 0.
     */
    public void setAdvancedAccountState(int state) {
        if (data != null && data.adv_info != null) {
            data.adv_info.is_adv = state;
        }
    }

    public int getDPSCount() {
        return data != null ? data.available_dps_num : 0;
    }

    /**
     * Reads data without a null check, so data must be set. Only the value 1 gives true; any other
     * number gives false.
     */
    public boolean getIsYearVip() {
        return data.is_year_vip == 1;
    }

    public boolean getIsRenewVip() {
        return data.is_renew_vip == 1;
    }

    /**
     * Falls back to 0 when data or adv_info is missing; any exception is printed and also yields
     * 0.
     */
    public long getAdvancedAccountExpireTime() {
        long expireTime = 0;
        try {
            expireTime = data != null && data.adv_info != null ? data.adv_info.expire_time : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return expireTime;
    }

    /**
     * Requires data to be non-null, like the two flag getters above.
     */
    public String getContext() {
        return data.context;
    }

    /**
     * Builds the inner block from the four values. Because adv_info stays null,
     * getAdvancedAccountState and getAdvancedAccountExpireTime return 0.
     */
    public VipOrAdvancedAccountInfo(int isVip, int dpsCount, long expireTime, int isYearVip) {
        super(null);
        data = new InnerInfo(isVip, dpsCount, expireTime, isYearVip);
    }

    @Override
    public String toString() {
        return "VipInfo{" +
                "data=" + data +
                '}';
    }
}
