/*
 * Holds the poll reply for a company search job. Status tells whether the job is still running,
 * done or found nothing, and the found companies sit under data.data.items next to the job id.
 * This status is separate from the inherited code, which tells whether the request itself
 * succeeded.
 */
package com.pelrofen.tianshu.enterpriseinfo;

import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.connection.BaseWebJsonObj;

import org.json.JSONException;
import org.json.JSONObject;

/** How a search job stands (status 0 still running, 200 done, 201 nothing found) and the companies it found. */
public class CheckSearchResult extends BaseWebJsonObj {
    private static final long serialVersionUID = 1L;

    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_DONE = 200;
    public static final int STATUS_NOT_FOUND = 201;

    public int status;
    public Data data;

    /**
     * True only for status 201; a running job (0) and a finished one (200) both give false, so
     * callers must still tell those two apart.
     */
    public boolean isFindNoResult() {
        return status == STATUS_NOT_FOUND;
    }

    public static class Data extends BaseJsonObj {
        public String jobid;
        public int result;
        public InnerData data;

        public Data(JSONObject json) {
            super(json);
        }

        public static class InnerData extends BaseJsonObj {
            public CheckSearchCompanyInfo[] items;

            public InnerData(JSONObject json) {
                super(json);
            }

            public static class CheckSearchCompanyInfo extends BaseJsonObj {
                public String id;
                public String company_id;
                public String name;
                public String oper_name;
                public String start_date;
                public String msg_id;
                public String msg_group_id;
                public String from_uid;

                public CheckSearchCompanyInfo(JSONObject json) {
                    super(json);
                }

                /**
                 * Prefers company_id and falls back to id only when company_id is null; an empty
                 * company_id is returned as it is.
                 */
                public String getItemId() {
                    return company_id != null ? company_id : id;
                }
            }
        }
    }

    public CheckSearchResult(JSONObject json) {
        super(json);
    }

    public CheckSearchResult(String json) throws JSONException {
        super(json);
    }

    public CheckSearchResult(int code) {
        super(code);
    }
}
