/*
 * Carries a shared info-flow post, type number 11. The sending constructor copies its seven
 * arguments into a fresh Content one by one.
 */
package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

/** A shared info-flow post (type 11): title, icon, summary, url and the post's kind. */
public class InfoFlowMsg extends AbstractMessge {
    private static final long serialVersionUID = 1L;

    public static final int TYPE = 11;

    public Content content;

    public static class Content extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String ccim1_title;
        public String icon;
        public String ccim3_summery;
        public String ccim2_url;
        /**
         * info_type and type are two separate numbers, filled from the infoType and type
         * arguments; keep their order when calling the constructor.
         */
        public int info_type;
        public int type;
        public String type_desc;

        public Content(JSONObject json) {
            super(json);
        }
    }

    public InfoFlowMsg(JSONObject json) {
        super(json);
    }

    public InfoFlowMsg(String title, String icon, String summary, String url, int infoType, int type,
            String typeDesc) {
        super(TYPE, 0, null, 0, null, 0, null);
        // Content is created with no JSON and each field is then assigned below; any field left
        // out keeps its Java default.
        content = new Content(null);
        content.ccim1_title = title;
        content.icon = icon;
        content.ccim3_summery = summary;
        content.ccim2_url = url;
        content.info_type = infoType;
        content.type = type;
        content.type_desc = typeDesc;
    }
}
