/*
 * Holds a post's like count as a Stoken reply, built either from JSON or directly from its parts.
 */
package com.pelrofen.tianshu.infoflow;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/** How many liked a post. */
public class InfoLikeNumber extends Stoken {
    private static final long serialVersionUID = 1L;

    public int number;

    public InfoLikeNumber(JSONObject json) {
        super(json);
    }

    /**
     * Builds the reply without JSON: ret, stoken and time go to Stoken, number is set here.
     */
    public InfoLikeNumber(int ret, String stoken, long time, int number) {
        super(ret, stoken, time);
        this.number = number;
    }
}
