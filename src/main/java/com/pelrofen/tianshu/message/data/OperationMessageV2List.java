/*
 * Bundles several OperationMessageV2 entries in msg_list with one msg id, type and push title;
 * is_apn is kept as a String.
 */
package com.pelrofen.tianshu.message.data;

import org.json.JSONObject;

/** Several operation messages in one (Type 35). */
public class OperationMessageV2List extends BaseMessage {
    public String msg_id;
    public int msg_type;
    public String is_apn;
    public String apn_title;
    public OperationMessageV2[] msg_list;

    public OperationMessageV2List(JSONObject jobj) {
        super(jobj);
    }
}
