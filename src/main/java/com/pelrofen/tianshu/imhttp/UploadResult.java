package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

/** The reply of a file upload: ret, the stoken, and the name the file is stored under. */
public class UploadResult extends Stoken {
    private static final long serialVersionUID = 1L;

    public Data data;

    public static class Data extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String file_name;

        public Data(JSONObject json) {
            super(json);
        }
    }

    public UploadResult(JSONObject json) {
        super(json);
    }

    /** A failed upload with that ret. */
    public UploadResult(int ret) {
        super(ret, null, 0);
    }
}
