/*
 * Carries a link message, type number -3, with a url and the page details that go with it.
 */
package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

/** A link message (type -3): the url and the page's title, summary and image once fetched. */
public class LinkMsg extends AbstractMessge {
    private static final long serialVersionUID = 1L;

    public static final int TYPE = -3;

    public Content content;

    public static class Content extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String url;
        public String title;
        public String summery;
        public String image_url;

        public Content(JSONObject json) {
            super(json);
        }

        public Content(String url) {
            super(null);
            this.url = url;
        }
    }

    public LinkMsg(JSONObject json) {
        super(json);
        // Runs after the base constructor, so a parsed LinkMsg reports type -3 whatever type the
        // JSON gave.
        type = TYPE;
    }
}
