/*
 * Holds the reply of a deep company search. Status tells whether the search finished, is still
 * running or hit the daily limit. Data reuses SearchResult.Data, so it carries a job id, a total
 * and the companies found.
 */
package com.pelrofen.tianshu.enterpriseinfo;

import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.connection.BaseWebJsonObj;

import org.json.JSONException;
import org.json.JSONObject;

/** The reply of an online (deep) company search: status 0 done, 1 still running, 2 over the daily limit. */
public class OnlineSearchResult extends BaseWebJsonObj {
    private static final long serialVersionUID = 1L;

    public static final int STATUS_DONE = 0;
    public static final int STATUS_IN_PROGRESS = 1;
    public static final int STATUS_LIMITED = 2;

    public int status;
    public int situation;
    public SearchResult.Data data;

    /**
     * Only status 1 counts; a finished search (0) and a limited one (2) both give false here.
     */
    public boolean isInProgress() {
        return status == STATUS_IN_PROGRESS;
    }

    public boolean isDeepSearchLimited() {
        return status == STATUS_LIMITED;
    }

    public OnlineSearchResult(JSONObject json) {
        super(json);
    }

    public OnlineSearchResult(String json) throws JSONException {
        super(json);
    }

    public OnlineSearchResult(int code) {
        super(code);
    }
}
