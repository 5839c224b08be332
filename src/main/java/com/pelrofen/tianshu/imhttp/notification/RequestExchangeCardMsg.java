package com.pelrofen.tianshu.imhttp.notification;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import org.json.JSONObject;

/** Someone asks to exchange cards: who (name, company, position, avatar), the request text, the state of the exchange. */
public class RequestExchangeCardMsg extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String uid;
    public String uuid;
    public String id;
    public String gid;
    public String to_gid;
    public String vcf_id;
    public String profile_key;
    public String from_name;
    public String from_company;
    public String from_position;
    public String from_avatar;
    public String from_ecard_id;
    public String to_company;
    public String to_position;
    public String to_ecard_id;
    public String msg;
    public String exchange_status;
    public int from_type;
    public long time;
    /** Whether the requester asks for the card to be saved (sent as "req_save" with the request). */
    public int req_save;
    /** The requester's device and person (sent as "content_data" with the request). */
    public com.pelrofen.tianshu.imhttp.ExchangeStatus.ContentData content_data;

    /** The receiver's name and the request's process state, for a request moved over from the old message table. */
    public String to_name;
    public int process_status;

    public RequestExchangeCardMsg(JSONObject json) {
        super(json);
    }

    public RequestExchangeCardMsg(String fromName, String fromPosition, String fromCompany, String toName,
                                  String fromAvatar, String msg, String uid, String vcfId, int processStatus) {
        super(null);
        this.from_name = fromName;
        this.from_position = fromPosition;
        this.from_company = fromCompany;
        this.to_name = toName;
        this.from_avatar = fromAvatar;
        this.msg = msg;
        this.uid = uid;
        this.vcf_id = vcfId;
        this.process_status = processStatus;
    }
}
