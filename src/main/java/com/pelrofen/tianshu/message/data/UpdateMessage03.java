package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** A card to download (Type 27): where its data is. */
public class UpdateMessage03 extends BaseMessage {
    public String msg_id;
    public String source_type;
    public String source_person_id;
    public String source_folder_name;
    public String source_file_name;

    public UpdateMessage03(JSONObject jobj) {
        super(jobj);
    }
}
