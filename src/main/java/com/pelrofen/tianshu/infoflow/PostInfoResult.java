package com.pelrofen.tianshu.infoflow;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/** The reply of posting: the post id, the image name, and how many posts are left today. */
public class PostInfoResult extends Stoken {
    private static final long serialVersionUID = 1L;

    public String info_id;
    public int limit;
    public UploadedFile data;

    public PostInfoResult(JSONObject json) {
        super(json);
    }

    public PostInfoResult(int ret) {
        super(ret, null, 0);
    }

    public static class UploadedFile extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String file_name;

        public UploadedFile(JSONObject json) {
            super(json);
        }
    }
}
