/*
 * Holds the fields of a type-26 recommended-card message, from the message and card ids and the
 * texts shown to the source of the card data; the constructor only passes the JSON object to
 * BaseMessage.
 */
package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** A recommended card (Type 26): the card and where its data is. */
public class UpdateMessage02 extends BaseMessage {
    public String msg_id;
    public String vcf_id;
    public String title;
    public String summary;
    public String description;
    public String notice;
    public String icon;
    public String msg_num;
    public int msg_type;
    public int source_type;
    public String source_person_id;
    public String source_folder_name;
    public String source_file_name;

    public UpdateMessage02(JSONObject jobj) {
        super(jobj);
    }
}
