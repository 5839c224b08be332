package com.pelrofen.camcard.assistant;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * A claimed card of the user's own (an update of the own card found by the server): the card as
 * vCard text, the front image file, its rotation and the message it came with. It travels as JSON
 * in the assistant message and in CLAIM_CARD_UPDATE_INFO.
 */
public class MyCardUpdateInfo extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String vcf_string;
    public String picPath;
    public int angle;
    public String msgId;

    public MyCardUpdateInfo(JSONObject obj) {
        super(obj);
    }

    public int getAngle() {
        return angle;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getPicPath() {
        return picPath;
    }
}
