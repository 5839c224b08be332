/*
 * Contact part of an electronic card: arrays of phone, mail, postal address and link entries,
 * whose JSON object goes to the BaseJsonObj constructor, with no logic of its own.
 */
package com.pelrofen.camcard.data;

import com.pelrofen.jcard.EmailData;
import com.pelrofen.jcard.LinkData;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.jcard.PostalData;
import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/** The contact part of an electronic card. */
public class ECardContactInfo extends BaseJsonObj {

    public PhoneData[] telephone;
    public EmailData[] email;
    public PostalData[] address;
    public LinkData[] link;

    public ECardContactInfo(JSONObject obj) {
        super(obj);
    }
}
