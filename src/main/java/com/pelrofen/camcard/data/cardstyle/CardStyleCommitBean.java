package com.pelrofen.camcard.data.cardstyle;

import com.pelrofen.tianshu.base.ApiContent;
import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * The server's reply to a card style save: ret 0 on success, and for an uploaded own background
 * the address it keeps the picture under (data.self_bg).
 */
public class CardStyleCommitBean extends ApiContent {
    private static final long serialVersionUID = 1L;

    public Data data;

    public CardStyleCommitBean(JSONObject obj) {
        super(obj);
    }

    public static class Data extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String self_bg;

        public Data(JSONObject obj) {
            super(obj);
        }
    }
}
