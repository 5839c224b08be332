package com.pelrofen.tianshu.imhttp.group;

import org.json.JSONObject;

/** A member as the group sync lists it: added (op 1) or removed, its status and when. */
public class SyncedGMember extends GMember {
    private static final long serialVersionUID = 1L;

    public int op;
    public int status;
    public long time;
    /** Tag of the member's head picture; a new tag means the picture changed. */
    public String head_pic_etag;

    public SyncedGMember(JSONObject json) {
        super(json);
    }

    public SyncedGMember(int type, String uid, String email, String mobile, String vcfId, String name,
            String company, String position, int peerType) {
        super(type, uid, email, mobile, vcfId, name, company, position);
        this.status = peerType;
    }
}
