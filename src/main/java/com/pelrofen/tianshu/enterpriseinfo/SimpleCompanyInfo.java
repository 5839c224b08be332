/*
 * Holds one company from a search result. It adds registration data, contact lists and products to
 * the id and name of BaseCompanyInfo, plus a HightLightInfo whose arrays hold the matched words of
 * each field. The helper methods turn raw values into the checks the list needs: verified when
 * is_auth is 1, and status shown only when its text is not empty.
 */
package com.pelrofen.tianshu.enterpriseinfo;

import android.text.TextUtils;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * A company as a search lists it: its registration details and, in highlight, the words of
 * each field that matched the search.
 */
public class SimpleCompanyInfo extends BaseCompanyInfo {
    private static final long serialVersionUID = 1L;

    /**
     * 1 marks a verified company and is read by isAuth; any other value means unverified.
     */
    public int is_auth;
    public String status;
    public String oper_name;
    public String reg_capi;
    public String start_date;
    /**
     * An array, unlike most of the text fields here, matching the array of its highlight.
     */
    public String[] business;
    public String partners;
    public String e_name;
    public String s_name;
    public String domain;
    public String description;
    public String telephone;
    public String scope;
    public String reg_no;
    public String history_names;
    public String brand;
    public String trademark;
    public String stock_name;
    public String stock_code;
    public String staffs;
    public String phones;
    public String faxs;
    public String addresses;
    public String emails;
    public String websites;
    public String domain_name_domain;
    public String domain_name_name;
    public String domain_name_home_url;
    public String patent_name;
    public String patent_outhor_no;
    public String copyright_name;
    public String copyright_short_name;
    /**
     * Products as objects with a name and keys, while HightLightInfo.products holds only the
     * matched words as strings.
     */
    public Product[] products;
    public HightLightInfo highlight;

    public SimpleCompanyInfo(JSONObject json) {
        super(json);
    }

    public String getId() {
        return id;
    }

    /** A verified company. */
    public boolean isAuth() {
        return is_auth == 1;
    }

    /** The registration status is shown when the company has one. */
    public boolean isShowStatus() {
        // TextUtils.isEmpty is true for null and for "", so both hide the status; a string of
        // spaces still counts as present and is shown.
        return !TextUtils.isEmpty(status);
    }

    @Override
    public String toString() {
        // Prints only id and name, so two entries that differ in other fields look alike in logs.
        return "SimpleCompanyInfo [id=" + id + ", name=" + name + "]";
    }

    /** A product of the company and its key words. */
    public static class Product extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String name;
        public String keys;

        public Product(JSONObject json) {
            super(json);
        }
    }

    /** The matched words of each field. */
    public static class HightLightInfo extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        /**
         * Each array lists the words of that field that matched the query, under the same key as
         * the field in the enclosing class.
         */
        public String[] name;
        public String[] oper_name;
        public String[] business;
        public String[] partners;
        public String[] products;
        public String[] e_name;
        public String[] s_name;
        public String[] domain;
        public String[] description;
        public String[] telephone;
        public String[] scope;
        public String[] reg_no;
        public String[] history_names;
        public String[] brand;
        public String[] trademark;
        public String[] stock_name;
        public String[] stock_code;
        public String[] staffs;
        public String[] phones;
        public String[] faxs;
        public String[] addresses;
        public String[] emails;
        public String[] websites;
        public String[] domain_name_domain;
        public String[] domain_name_name;
        public String[] domain_name_home_url;
        public String[] patent_name;
        public String[] patent_outhor_no;
        public String[] copyright_name;
        public String[] copyright_short_name;

        public HightLightInfo(JSONObject json) {
            super(json);
        }
    }
}
