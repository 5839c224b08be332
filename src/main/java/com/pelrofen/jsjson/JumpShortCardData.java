/*
 * Jump request for the ShortCard page carrying a profile_key; needLogin returns true for this
 * view.
 */
package com.pelrofen.jsjson;

import org.json.JSONObject;

/**
 * 功能描述：打开简名片页面
 */
public class JumpShortCardData extends ActionJumpData {

    /**
     * profile_key
     */
    public String profile_key;


    public JumpShortCardData(JSONObject jsonObject) {
        super(jsonObject);
    }

}
