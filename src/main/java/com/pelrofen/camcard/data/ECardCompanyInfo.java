/*
 * Holds one work entry of an e-card (company, department, title, description, active flag and time
 * span) and builds three text forms from it, which differ in which parts appear and what joins
 * them. An entry is built either from a JSON reply or field by field with no JSON, and rowId links
 * it to local storage. The nested list type carries a server upload_time together with an array of
 * these entries.
 */
package com.pelrofen.camcard.data;

import com.pelrofen.tianshu.base.ApiContent;

import org.json.JSONObject;

public class ECardCompanyInfo extends ApiContent {

    public ECardCompanyInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String unique_id;

    public String company_id;

    public String company;

    public String department;

    public String title;

    public String description;

    public int active;

    public String start_time;

    public String end_time;


    // 工作信息存在本地的id
    private long rowId = -1;

    /**
     * Stays -1 until setRowId is called.
     */
    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    /**
     * Builds an entry without JSON by passing null to the superclass; rowId keeps its -1 default.
     */
    public ECardCompanyInfo(String unique_id, String company_id, String company,
                            String department, String title, String description,
                            int active, String start_time, String end_time) {
        super(null);
        this.unique_id = unique_id;
        this.company_id = company_id;
        this.company = company;
        this.department = department;
        this.title = title;
        this.description = description;
        this.active = active;
        this.start_time = start_time;
        this.end_time = end_time;
    }

    // 用于复制
    public String getCompanyCopyText() {
        StringBuilder companyInfo = new StringBuilder();
        if (!isEmpty(company)) {
            companyInfo.append(company);
        }
        if (!isEmpty(department)) {
            if (companyInfo.length() > 0) {
                companyInfo.append("\n");
            }
            companyInfo.append(department);
        }
        // The title goes on a new line when there is no department, but after two spaces on the
        // department's line. For example, company A, department B and title C give A, a newline,
        // then "B  C". Company A with only title C gives A, a newline, C.
        if (!isEmpty(title)) {
            if (isEmpty(department)) {
                if (companyInfo.length() > 0) {
                    companyInfo.append("\n");
                }
            } else if (companyInfo.length() > 0) {
                companyInfo.append("  ");
            }
            companyInfo.append(title);
        }
        return companyInfo.toString();
    }

    // 用于显示
    public String getCompanyLabelText() {
        StringBuilder companyInfo = new StringBuilder();
        if (!isEmpty(department)) {
            companyInfo.append(department);
        }
        if (!isEmpty(title)) {
            if (companyInfo.length() > 0) {
                companyInfo.append("  ");
            }
            companyInfo.append(title);
        }
        return companyInfo.toString();
    }

    public String[] getCompareData() {
        return new String[]{company, department, title};
    }

    /**
     * Joins the non-empty parts with single spaces, e.g. "A B C", and gives an empty string when
     * all three are empty.
     */
    public String getFormatedCompany() {
        StringBuilder companyInfo = new StringBuilder();
        if (!isEmpty(company)) {
            companyInfo.append(company);
        }
        if (!isEmpty(department)) {
            if (companyInfo.length() > 0) {
                companyInfo.append(" ");
            }
            companyInfo.append(department);
        }
        if (!isEmpty(title)) {
            if (companyInfo.length() > 0) {
                companyInfo.append(" ");
            }
            companyInfo.append(title);
        }
        return companyInfo.toString();
    }

    public static class ECardCompanyList extends ApiContent {

        public ECardCompanyList(JSONObject jsonObject) {
            super(jsonObject);
        }

        public long upload_time;

        public ECardCompanyInfo[] data;
    }

}
