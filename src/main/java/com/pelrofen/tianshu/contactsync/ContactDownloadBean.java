/*
 * Response object built from JSON by the Stoken constructor, with a string data payload.
 */
package com.pelrofen.tianshu.contactsync;

import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

public class ContactDownloadBean extends Stoken {
    public String data;

    public ContactDownloadBean(JSONObject jsonObject) {
        super(jsonObject);
    }
}
