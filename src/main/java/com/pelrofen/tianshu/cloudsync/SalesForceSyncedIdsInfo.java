package com.pelrofen.tianshu.cloudsync;

import com.pelrofen.tianshu.base.ApiContent;
import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * The cards already exported to a third-party sync and those still being exported:
 * {"ret":0,"data":{"exported":[{"export_id":".."}],"exporting":[{"export_id":".."}]}};
 * ret 2208 when the account is not bound to the service.
 */
public class SalesForceSyncedIdsInfo extends ApiContent {
    private static final long serialVersionUID = 1L;

    public Data data;

    public SalesForceSyncedIdsInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    public static class Data extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public IDS[] exported;
        public IDS[] exporting;

        public Data(JSONObject jsonObject) {
            super(jsonObject);
        }
    }

    /** The export id of one card (its card key on the client). */
    public static class IDS extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String export_id;

        public IDS(JSONObject jsonObject) {
            super(jsonObject);
        }
    }
}
