/*
 * Carries a shared page, type number 10, either read from JSON or built from a title, icon,
 * summary and url. The longer constructor adds the expiry and the link kind used for group
 * invitations.
 */
package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

/**
 * A shared page (type 10): title, icon, summary and url; a group's invitation link also carries
 * when it expires and link_type 1.
 */
public class SharedLinkMsg extends AbstractMessge {
    private static final long serialVersionUID = 1L;

    public static final int TYPE = 10;

    public Content content;

    public static class Content extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String ccim1_title;
        public String icon;
        public String ccim3_summery;
        public String ccim2_url;
        public long expired;
        public int link_type;

        public Content(JSONObject json) {
            super(json);
        }
    }

    public SharedLinkMsg(JSONObject json) {
        super(json);
    }

    /**
     * Builds a plain shared page; expired and link_type are left at Java's default of 0.
     */
    public SharedLinkMsg(String title, String icon, String summary, String url) {
        super(TYPE, 0, null, 0, null, 0, null);
        content = new Content(null);
        content.ccim1_title = title;
        content.icon = icon;
        content.ccim3_summery = summary;
        content.ccim2_url = url;
    }

    public SharedLinkMsg(String title, String icon, String summary, String url, long expired, int linkType) {
        // Delegates first so that content exists before expired and link_type are set on it; for a
        // group invitation, linkType is 1.
        this(title, icon, summary, url);
        content.expired = expired;
        content.link_type = linkType;
    }
}
