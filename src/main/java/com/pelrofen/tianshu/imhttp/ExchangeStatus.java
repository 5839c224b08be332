/*
 * Describes where a card exchange with one user stands: the other user's uid, a status code, and a
 * Content. That Content records the request's source and, nested one level down, the requesting
 * device and person.
 */
package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

/** The state of a card exchange with a user and the request it came from. */
public class ExchangeStatus extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String uid;
    public int status;
    public Content content;

    public ExchangeStatus(JSONObject json) {
        super(json);
    }

    /**
     * This constructor assigns only uid and status; content is not set here, so code that reads
     * content or content.content_data must allow for that.
     */
    public ExchangeStatus(String uid, int status) {
        super(null);
        this.uid = uid;
        this.status = status;
    }

    public static class Content extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String id;
        public String from_name;
        public int from_type;
        public String profile_key;
        public String to_vcf_id;
        public int req_save;
        /**
         * The requester details, reached as content.content_data.
         */
        public ContentData content_data;

        public Content(JSONObject json) {
            super(json);
        }
    }

    /** The requester device and person. */
    public static class ContentData extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String device_id;
        public String person_id;

        public ContentData(JSONObject json) {
            super(json);
        }
    }
}
