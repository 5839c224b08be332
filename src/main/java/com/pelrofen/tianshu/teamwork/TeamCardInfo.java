/*
 * Holds one team card reply: the constructor passes the JSON object to ApiContent, and vcf_info
 * keeps the card as a JSON object.
 */
package com.pelrofen.tianshu.teamwork;

import com.pelrofen.tianshu.base.ApiContent;

import org.json.JSONObject;

/** One card of a team. */
public class TeamCardInfo extends ApiContent {
    private static final long serialVersionUID = 1L;

    public JSONObject vcf_info;

    public TeamCardInfo(JSONObject json) {
        super(json);
    }
}
