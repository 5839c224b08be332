/*
 * Holds the post kinds as InfoType entries plus two editor hint texts, inside a Stoken reply that
 * comes from JSON or from its parts.
 */
package com.pelrofen.tianshu.infoflow;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/** The kinds of post and the hints shown in the editor. */
public class InfoTypeList extends Stoken {
    private static final long serialVersionUID = 1L;

    public InfoType[] data;
    public String info_hint;
    public String info_hint_extra;

    public InfoTypeList(JSONObject json) {
        super(json);
    }

    /**
     * Builds the list without JSON, for example from values already kept locally; ret, stoken and
     * time go to Stoken, the array is stored as given.
     */
    public InfoTypeList(int ret, String stoken, long time, InfoType[] data, String infoHint, String infoHintExtra) {
        super(ret, stoken, time);
        this.data = data;
        this.info_hint = infoHint;
        this.info_hint_extra = infoHintExtra;
    }
}
