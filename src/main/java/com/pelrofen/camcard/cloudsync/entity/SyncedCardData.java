/*
 * Holds one synced card record (name, object, title, company and export_id) as public fields with
 * plain getters and setters. The constructor only hands the JSON object to BaseJsonObj, so whether
 * these fields are filled from it depends on that base class.
 */
package com.pelrofen.camcard.cloudsync.entity;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

public class SyncedCardData extends BaseJsonObj {
    public String name;
    public String object;
    public String title;
    public String company;
    public String export_id;

    public String getCompany() {
        return company;
    }

    public String getExportId() {
        return export_id;
    }

    public String getName() {
        return name;
    }

    public String getObject() {
        return object;
    }

    public String getTitle() {
        return title;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setExportId(String exportId) {
        export_id = exportId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public SyncedCardData(JSONObject json) {
        super(json);
    }
}
