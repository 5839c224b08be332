/*
 * Carries an image or file message, type number 1, whose Content records the stored file name, its
 * size and the picture's width and height. The message is either read from JSON or built for
 * sending.
 */
package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

/** An image or file message (type 1): the file's name (url), size and picture size. */
public class FileMsg extends AbstractMessge {
    private static final long serialVersionUID = 1L;

    public static final int TYPE = 1;

    public Content content;

    public static class Content extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String url;
        public long size;
        public int w;
        public int h;

        public Content(JSONObject json) {
            super(json);
        }

        public Content(String url, long size, int w, int h) {
            super(null);
            this.url = url;
            this.size = size;
            this.w = w;
            this.h = h;
        }
    }

    public FileMsg(JSONObject json) {
        super(json);
    }

    /**
     * Builds an outgoing message: fileName goes to content.url, and width and height go to
     * content.w and content.h.
     */
    public FileMsg(String fileName, long size, int width, int height) {
        super(TYPE, 0, null, 0, null, 0, null);
        content = new Content(fileName, size, width, height);
    }

    /**
     * Returns the Content object this message holds, not a copy.
     */
    public Content getContent() {
        return content;
    }
}
