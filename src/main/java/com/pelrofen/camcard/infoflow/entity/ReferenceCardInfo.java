package com.pelrofen.camcard.infoflow.entity;

import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.infoflow.ContactInfo;

import org.json.JSONObject;

/** The cards an info flow refers to (its related users). */
public class ReferenceCardInfo extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public ReferenceCardInfo(JSONObject json) {
        super(json);
    }

    /**
     * One referred card: the user id, the exchange state of the row (0: none, 2: a request from the
     * user waits) and the user's contact info once loaded.
     */
    public static class ReferenceCardInfoEntity extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String uid;
        public int state;
        private ContactInfo userInfo;

        public ReferenceCardInfoEntity(JSONObject json) {
            super(json);
        }

        public String getUserId() {
            return uid;
        }

        public ContactInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(ContactInfo userInfo) {
            this.userInfo = userInfo;
        }
    }
}
