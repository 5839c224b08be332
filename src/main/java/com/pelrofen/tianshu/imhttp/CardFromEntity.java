package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

/** Where cards come from: for each source (from_type) the text shown with such cards. */
public class CardFromEntity extends Stoken {
    private static final long serialVersionUID = 1L;

    public FromRelationMap[] data;

    public CardFromEntity(JSONObject json) {
        super(json);
    }

    public static class FromRelationMap extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public int from_type;
        public String ecard_desc;

        public FromRelationMap(JSONObject json) {
            super(json);
        }
    }
}
