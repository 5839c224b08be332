/*
 * Carries a voice message with type number 3 and a Content holding the recording's name and
 * length. The message is either read from JSON or built for sending.
 */
package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

/** A voice message (type 3): the recording's file name (url) and its length. */
public class AudioMsg extends AbstractMessge {
    private static final long serialVersionUID = 1L;

    public static final int TYPE = 3;

    public Content content;

    public static class Content extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String url;
        public long timelong;

        public Content(JSONObject json) {
            super(json);
        }

        public Content(String url, long timelong) {
            super(null);
            this.url = url;
            this.timelong = timelong;
        }
    }

    public AudioMsg(JSONObject json) {
        super(json);
    }

    /**
     * Builds an outgoing voice message: fileName is stored as content.url and time as
     * content.timelong.
     */
    public AudioMsg(String fileName, long time) {
        super(TYPE, 0, null, 0, null, 0, null);
        content = new Content(fileName, time);
    }
}
