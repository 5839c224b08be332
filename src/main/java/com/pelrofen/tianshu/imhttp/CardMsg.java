/*
 * Holds a received card message, type number 2, whose Content fields describe the card and its
 * owner.
 */
package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

/** A card message (type 2): the card's summary, owner and where it is downloaded. */
public class CardMsg extends AbstractMessge {
    private static final long serialVersionUID = 1L;

    public static final int TYPE = 2;

    public Content content;

    /**
     * Content has only the JSON constructor, so card contents are read from a payload and never
     * assembled here.
     */
    public static class Content extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String url;
        public String name;
        public String company;
        public String position;
        public String count;
        public String ccim1_summery;
        public String ccim2_name;
        public String ccim3_company;
        public String ccim4_positioin;
        public String ccim5_url;
        public String icon;

        public Content(JSONObject json) {
            super(json);
        }
    }

    public CardMsg(JSONObject json) {
        super(json);
    }

    /**
     * Returns the Content object this message holds, so any change to it changes this message.
     */
    public Content getContent() {
        return content;
    }
}
