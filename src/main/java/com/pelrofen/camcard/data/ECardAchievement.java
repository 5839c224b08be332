/*
 * Achievement record of an electronic card, built either from a server JSON object through the
 * ApiContent constructor or field by field when it is created locally.
 */
package com.pelrofen.camcard.data;

import com.pelrofen.tianshu.base.ApiContent;

import org.json.JSONObject;

/** One achievement or product entry of an electronic card. */
public class ECardAchievement extends ApiContent {

    public String unique_id;
    public String name;
    public String link;
    public String description;
    public String start_time;
    public String end_time;

    public ECardAchievement(JSONObject jsonObject) {
        super(jsonObject);
    }

    public ECardAchievement(String unique_id, String name, String link, String description,
                            String start_time, String end_time) {
        // The local path passes super null instead of a JSON object and then sets every field
        // itself.
        super(null);
        this.unique_id = unique_id;
        this.name = name;
        this.link = link;
        this.description = description;
        this.start_time = start_time;
        this.end_time = end_time;
    }
}
