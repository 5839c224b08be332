/*
 * Bundles news OperationMessageV2 entries in msg_list with one msg id, type and push title; is_apn
 * stays a String.
 */
package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** Several news operation messages in one (Type 36). */
public class OperationMessageV2NewsList extends BaseMessage {
    public String msg_id;
    public int msg_type;
    public String is_apn;
    public String apn_title;
    public OperationMessageV2[] msg_list;

    public OperationMessageV2NewsList(JSONObject jobj) {
        super(jobj);
    }
}
