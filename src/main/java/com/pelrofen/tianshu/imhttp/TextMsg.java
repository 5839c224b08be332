package com.pelrofen.tianshu.imhttp;


import org.json.JSONObject;

/** A text message (type 0); the users it mentions (@name) travel with it. */
public class TextMsg extends AbstractMessge {
    private static final long serialVersionUID = 1L;

    public static final int TYPE = 0;

    public Content content;

    /** A mentioned user. */
    public static class AtList extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String id;
        public String name;

        public AtList(JSONObject json) {
            super(json);
        }

        public AtList(String id, String name) {
            super(null);
            this.id = id;
            this.name = name;
        }
    }

    /** The text; type "1" when the text is a web link, else "0". */
    public static class Content extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String text;
        public String type;
        public AtList[] at_list;

        public Content(JSONObject json) {
            super(json);
        }

        public Content(String text, AtList[] atList) {
            super(null);
            this.text = text;
            this.at_list = atList;
        }

        public Content(String text, String type) {
            super(null);
            this.text = text;
            this.type = type;
        }
    }

    public TextMsg(JSONObject json) {
        super(json);
    }

    /** Whether the text is a web link, which the chat shows as a link card. */
    public boolean isLink() {
        return content != null && "1".equals(content.type);
    }

    public TextMsg(String text, AtList[] atItems, String type) {
        super(TYPE, 0, null, 0, null, 0, null);
        content = new Content(text, atItems);
        content.type = type;
    }
}
