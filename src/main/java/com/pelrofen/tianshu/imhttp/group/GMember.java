package com.pelrofen.tianshu.imhttp.group;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A group member or invitee. type tells how the person is named: 0 by user id (uid), 1 by
 * e-mail, 2 by mobile; emails and mobiles list every address an invitee can be reached at.
 */
public class GMember extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public static final int TYPE_UID = 0;
    public static final int TYPE_EMAIL = 1;
    public static final int TYPE_MOBILE = 2;

    public int type;
    public String uid;
    public String email;
    public String mobile;
    public String vcf_id;
    public String name;
    public String company;
    public String position;
    public String[] emails;
    public String[] mobiles;
    /** In a member-joined notice: 0 while this member has not yet accepted the invitation. */
    public int join;

    public GMember(JSONObject json) {
        super(json);
    }

    public GMember(int type, String uid, String email, String mobile, String vcfId, String name, String company,
            String position) {
        super(null);
        this.type = type;
        this.uid = uid;
        this.email = email;
        this.mobile = mobile;
        this.vcf_id = vcfId;
        this.name = name;
        this.company = company;
        this.position = position;
    }

    /** The same person: same kind of id and the same uid, e-mail or mobile. */
    public boolean isSameGuy(GMember other) {
        if (other == null || other.type != type) {
            return false;
        }
        switch (type) {
            case TYPE_UID:
                return !TextUtils.isEmpty(uid) && uid.equals(other.uid);
            case TYPE_EMAIL:
                return !TextUtils.isEmpty(email) && email.equalsIgnoreCase(other.email);
            case TYPE_MOBILE:
                return !TextUtils.isEmpty(mobile) && mobile.equals(other.mobile);
            default:
                return false;
        }
    }
}
