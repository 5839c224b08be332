/*
 * Holds one String array of service base URLs per service, built from a JSON object through the
 * base constructor. Each getter returns the first entry of its array. Only getUAPI tolerates a
 * null or empty array by falling back to a fixed default URL. The other getters need their array
 * to be non-null and non-empty.
 */
package com.pelrofen.tianshu.account;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

public class APIList extends BaseJsonObj {
    private static final long serialVersionUID = 3186018417078242911L;
    public String[] CORPAPI;
    public String[] FSAPI;
    public String[] FSAPI2;
    public String[] MAPI;
    public String[] NoteAPI;
    public String[] ProgressAPI;
    public String[] SAPI;
    public String[] ScanMsgAPI;
    public String[] SearchAPI;
    public String[] SiteAPI;
    public String[] SyncAPI;
    public String[] TagAPI;
    public String[] TaskAPI;
    public String[] WebAPI;

    public APIList(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getFSAPI() {
        return FSAPI[0];
    }

    public String getMAPI() {
        return MAPI[0];
    }

    public String getNoteAPI() {
        return NoteAPI[0];
    }

    public String getScanMsgAPI() {
        return ScanMsgAPI[0];
    }

    public String getSearchAPI() {
        return SearchAPI[0];
    }

    public String getSiteAPI() {
        return SiteAPI[0];
    }

    public String getSyncAPI() {
        return SyncAPI[0];
    }

    public String getTagAPI() {
        return TagAPI[0];
    }

    public String getTaskAPI() {
        return TaskAPI[0];
    }

    public String getUAPI() {
        // Checks for a null array, then an empty one, then a null first entry; any of the three
        // yields the default.
        return CORPAPI != null && CORPAPI.length > 0 && CORPAPI[0] != null ? CORPAPI[0] : "https://api.service.example/corp";
    }

    public String getWebAPI() {
        return WebAPI[0];
    }
}
