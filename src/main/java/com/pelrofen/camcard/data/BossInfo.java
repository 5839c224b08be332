/*
 * Wraps an API reply whose nested data object carries a user's ids, name list, large avatar and
 * account. Each getter returns null when data is absent, so callers need no null checks of their
 * own.
 */
package com.pelrofen.camcard.data;

import com.pelrofen.jcard.NameData;
import com.pelrofen.tianshu.base.ApiContent;
import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

public class BossInfo extends ApiContent {

    public BossInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    public Data data;

    public static class Data extends BaseJsonObj {
        public String boss_uid;

        public String sec_uid;

        public NameData[] name;

        public String largeavatar;

        public String account;

        public Data(JSONObject obj) {
            super(obj);
        }
    }

    public String getBossUserId() {
        if (data != null) {
            return data.boss_uid;
        }
        return null;
    }

    public String getSecUserId() {
        if (data != null) {
            return data.sec_uid;
        }
        return null;
    }

    public String getLargeavatar() {
        if (data != null) {
            return data.largeavatar;
        }
        return null;
    }

    public String getAccount() {
        if (data != null) {
            return data.account;
        }
        return null;
    }

    /**
     * Formats only the first entry of the name array. Returns null when data, the array or its
     * first element is missing, or when the array is empty.
     */
    public String getName() {
        if (data != null) {
            if (data.name != null && data.name.length > 0) {
                NameData firstName = data.name[0];
                if (firstName != null) {
                    return firstName.getForamtedName();
                }
            }
        }
        return null;
    }
}
