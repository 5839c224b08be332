/*
 * Login session data: token, expiry, user and corporation ids, and the APIList of service URLs,
 * built from a JSON object through the base constructor. The int constants are API type codes.
 * getAPI maps a code to a base URL by delegating to the matching APIList getter, so callers choose
 * a service by number. The constructor keeps APIList non-null, so the delegating getters can
 * always call into it.
 */
package com.pelrofen.tianshu.account;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

public class LoginInfo extends BaseJsonObj {
    /**
     * Type codes for getAPI; ComAPI (5) and NoLoginCorpAPI (9) have no case there, so getAPI
     * returns null for them.
     */
    public static final int CorpAPI = 0;
    public static final int NoLoginCorpAPI = 9;
    public static final int FSAPI = 4;
    public static final int NoteAPI = 3;
    public static final int NUDE_API = -1;
    public static final int SITEAPI = 7;
    public static final int ScanMsgAPI = 10;
    public static final int SearchAPI = 6;
    public static final int SyncAPI = 1;
    public static final int TagAPI = 2;
    public static final int TaskAPI = 8;
    public static final int ComAPI = 5;
    public static final int WebAPI = 11;
    public APIList APIList;

    public long exptime;
    public int group_id;
    public String token;
    public int user_id;
    public int corp_id;
    public int corp_gid;
    public String district;

    public LoginInfo(JSONObject json) {
        super(json);
        // If the base constructor left APIList unset, an APIList built from null stands in.
        if (APIList == null) {
            APIList = new APIList(null);
        }
    }

    // 根据接口类型返回对应的服务地址, 未知类型返回null
    public String getAPI(int apiType) {
        // Example: getAPI(0) reaches getUAPI, which falls back to the default corp URL when no
        // entry exists, while getAPI(5) hits default and returns null.
        switch (apiType) {
        // Returns a fixed address without consulting APIList.
        case NUDE_API:
            return "http://192.168.1.145:8080";
        case TagAPI:
            return getTagAPI();
        case CorpAPI:
            return getUAPI();
        case FSAPI:
            return getFSAPI();
        case NoteAPI:
            return getNoteAPI();
        case ScanMsgAPI:
            return getScanMsgAPI();
        case SyncAPI:
            return getSyncAPI();
        case SITEAPI:
            return getSiteAPI();
        case TaskAPI:
            return getTaskAPI();
        case SearchAPI:
            return getSearchAPI();
        case WebAPI:
            return getWEBAPI();
        default:
            return null;
        }
    }

    public long getExptime() {
        return exptime;
    }

    public String getFSAPI() {
        return APIList.getFSAPI();
    }

    public String getMAPI() {
        return APIList.getMAPI();
    }

    public String getNoteAPI() {
        return APIList.getNoteAPI();
    }

    public String getScanMsgAPI() {
        return APIList.getScanMsgAPI();
    }

    public String getSearchAPI() {
        return APIList.getSearchAPI();
    }

    public String getSiteAPI() {
        return APIList.getSiteAPI();
    }

    public String getSyncAPI() {
        return APIList.getSyncAPI();
    }

    public String getTagAPI() {
        return APIList.getTagAPI();
    }

    public String getTaskAPI() {
        return APIList.getTaskAPI();
    }

    public String getToken() {
        return this.token;
    }

    /**
     * Reads the CORPAPI list, the only lookup here with a fallback.
     */
    public String getUAPI() {
        return APIList.getUAPI();
    }

    public int getUser_id() {
        return user_id;
    }

    public String getWEBAPI() {
        return APIList.getWebAPI();
    }

    public void setToken(String token) {
        this.token = token;
    }
}
