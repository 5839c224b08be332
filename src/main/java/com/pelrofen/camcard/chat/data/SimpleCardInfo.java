package com.pelrofen.camcard.chat.data;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A card chosen as a group chat member: its user id, mails, mobiles, vCard file name, name, title
 * and company, written by toJSONObject under the keys that a group member (GMember) is read from.
 */
public class SimpleCardInfo extends BaseJsonObj {
    public String uid;
    public ArrayList<String> emails;
    public ArrayList<String> mobiles;
    public String vcf_id;
    public String name;
    public String position;
    public String company;

    public SimpleCardInfo(JSONObject json) {
        super(json);
    }

    public SimpleCardInfo(String uid, ArrayList<String> emails, ArrayList<String> mobiles, String vcfId, String name,
                          String title, String company) {
        super(null);
        this.uid = uid;
        this.emails = emails;
        this.mobiles = mobiles;
        this.vcf_id = vcfId;
        this.name = name;
        this.position = title;
        this.company = company;
    }
}
