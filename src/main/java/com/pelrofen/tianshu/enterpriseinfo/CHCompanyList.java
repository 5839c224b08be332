package com.pelrofen.tianshu.enterpriseinfo;

import com.pelrofen.tianshu.base.ApiContent;
import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * The companies of the user's cards, as the card service sends them since update_time:
 * {"ret":0,"update_time":..,"data":[{"company_id":"..","org":"..","logo_url":"..",
 * "auth_status":1,"is_del":0}]}.
 */
public class CHCompanyList extends ApiContent {
    private static final long serialVersionUID = 1L;

    public long update_time;
    public Company[] data;

    /** A null object gives an empty list. */
    public CHCompanyList(JSONObject jsonObject) {
        super(jsonObject);
    }

    public boolean hasData() {
        return data != null && data.length > 0;
    }

    /**
     * A company; two entries are the same company when their ids match, or, without ids, their
     * names. Sorted by the pinyin of the name.
     */
    public static class Company extends BaseJsonObj implements Comparable<Company> {
        private static final long serialVersionUID = 1L;

        public String company_id;
        public String org;
        public String logo_url;
        /** 1 when the company is verified. */
        public int auth_status;
        /** 1 when the company left the user's cards. */
        public int is_del;

        private String orgPy;
        private String alphabet;

        public Company(JSONObject jsonObject) {
            super(jsonObject);
        }

        public String getOrgPy() {
            return orgPy;
        }

        public void setOrgPy(String orgPy) {
            this.orgPy = orgPy;
        }

        /** The index letter of the name ("#" and others sort after A-Z in the caller). */
        public String getAlphabet() {
            return alphabet;
        }

        public void setAlphabet(String alphabet) {
            this.alphabet = alphabet;
        }

        private String key() {
            return company_id != null && company_id.length() > 0 ? "id:" + company_id : "org:" + org;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Company && key().equals(((Company) o).key());
        }

        @Override
        public int hashCode() {
            return key().hashCode();
        }

        @Override
        public int compareTo(Company other) {
            String a = orgPy != null ? orgPy : (org != null ? org : "");
            String b = other.orgPy != null ? other.orgPy : (other.org != null ? other.org : "");
            return a.compareToIgnoreCase(b);
        }
    }
}
