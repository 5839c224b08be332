/*
 * Models one information feed item: a type, flags for visibility, recommendation and source, and a
 * Content. The Content holds text, keys, image URLs, a web page link and an optional InfoTemplate.
 * JSON constructors hand the object to BaseJsonObj, while the other constructors pass null and set
 * fields directly. InfoTemplate's operation codes decide which of the share, chat and like buttons
 * show.
 */
package com.pelrofen.tianshu.infoflow;

import app.util.AppUtils;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import org.json.JSONObject;

public class InfoFlowItem extends BaseJsonObj {
    public static final int TYPT_NOTHING = 0;
    public static class InfoTemplate extends BaseJsonObj{
        public int type;
        public int style;
        public String [] operation;
        public String [] related_user_ids;
        public String [] related_user_names;
        public String [] related_corp_ids;
        public String [] related_corp_names;

        public InfoTemplate(JSONObject root) {
            super(root);
        }

        /**
         * Each show method scans operation for its own code: "0" share, "1" chat, "2" like; a null
         * array hides all three. Example: operation ["1","2"] shows chat and like but not share.
         */
        public boolean showShareBtn() {
            if (operation == null) return false;
            for (String op : operation) {
                if ("0".equals(op)) return true;
            }
            return false;
        }

        public boolean showLikeBtn() {
            if (operation == null) return false;
            for (String op : operation) {
                if ("2".equals(op)) return true;
            }
            return false;
        }

        public boolean showChatBtn() {
            if (operation == null) return false;
            for (String op : operation) {
                if ("1".equals(op)) return true;
            }
            return false;
        }
    }

    public static class Content extends BaseJsonObj {
        public String text;
        public String keys;
        public String[] images;
        public WebPageData link;
        public InfoTemplate template;
        public String type_desc;
        public String key_id;
        public String version;

        public Content(String _text) {
            super(null);
            text = _text;
        }

        public Content(String _text, String _keys) {
            super(null);
            text = _text;
            keys = _keys;
        }

        public Content(JSONObject root) {
            super(root);
        }

        public String getKeyId() {
            return key_id;
        }

        public String getTypeDesc() {
            return type_desc;
        }

        /**
         * True only when a link is present and its app page id is 20.
         */
        public boolean isCardUpdate() {
            return link != null && link.getAppPageId() == 20;
        }

        public void setKeyId(String key_id) {
            this.key_id = key_id;
        }

        public void setTypeDesc(String type_desc) {
            this.type_desc = type_desc;
        }

        @Override
        public String toString() {
            // The text field is labeled content in the output, followed by images, keys, link and
            // type_desc in that order.
            StringBuilder builder = AppUtils.newBuilderOf("Content{content='");
            AppUtils.appendCharString(builder, text, '\'', ", images=");
            AppUtils.appendArrayString(images, builder, ", keys='");
            AppUtils.appendCharString(builder, keys, '\'', ", link=");
            return builder.append(link).append(", type_desc='").append(type_desc).append('\'').append('}').toString();
        }
    }
    public int type;
    public Content content;
    public int visual = 0;
    public int recommend; // 是否是推荐内容，0 = not recommended, 1 = recommended
    public int from_type;

    public InfoFlowItem(JSONObject root) {
        super(root);
    }

    /**
     * Builds the content from text and keys; rec is stored as 1 when true and 0 when false, the
     * encoding recommend uses.
     */
    public InfoFlowItem(int type, String text, String keys, boolean rec) {
        super(null);
        this.type = type;
        content = new Content(text, keys);
        recommend = rec ? 1 : 0;
    }

    public InfoFlowItem(int type, String text, boolean rec) {
        super(null);
        this.type = type;
        content = new Content(text);
        recommend = rec ? 1 : 0;
    }

    public InfoFlowItem(int type, Content ct, boolean rec) {
        super(null);
        this.type = type;
        content = ct;
        recommend = rec ? 1 : 0;
    }

    /**
     * Reads content.template, so content must be non-null.
     */
    public boolean hasTemplateInfo() {
        return (content.template != null);
    }
    /**
     * Both setMedia overloads write into the existing content, so it must already be set; the link
     * or image array is stored as passed.
     */
    public void setMedia(WebPageData link) {
        content.link = link;
    }

    public void setMedia (String [] urls) {
        content.images = urls;
    }

    @Override
    public String toString() {
        // Content is appended through its own toString, so its fields show nested inside this
        // string.
        StringBuilder builder = AppUtils.newBuilderOf("InfoFlowItem{type=").append(type)
                .append(", content=").append(content).append(", visual=").append(visual)
                .append(", recommend=").append(recommend).append(", from_type=").append(from_type)
                .append('}');
        return builder.toString();
    }
}
