package com.pelrofen.tianshu.infoflow;

import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/** A company that posts in the info flow: its name, logo, whether it is verified, and when it was cached. */
public class CompanyInfo extends Stoken {
    private static final long serialVersionUID = 1L;

    public String company_id;
    public String company_name;
    public String logo_url;
    public long upload_time;
    public int is_auth;
    private long modify_time;

    public CompanyInfo(JSONObject json) {
        super(json);
    }

    public boolean isCompanyAuthed() {
        return is_auth == 1;
    }

    public long getModifyTime() {
        return modify_time;
    }

    public void setModifyTime(long modifyTime) {
        modify_time = modifyTime;
    }
}
