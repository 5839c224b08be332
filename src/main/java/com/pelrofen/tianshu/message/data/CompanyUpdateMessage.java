/*
 * Carries a change of a followed company (Type 44): id, name, keyword, count, title, content and a
 * scheme link, none assigned here.
 */
package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** A followed company changed (Type 44). */
public class CompanyUpdateMessage extends BaseMessage {
    public String Id;
    public String Name;
    public String Keyword;
    public int Num;
    public String title;
    public String content;
    public String scheme_url;

    public CompanyUpdateMessage(JSONObject jobj) {
        super(jobj);
    }
}
