package com.pelrofen.camcard.infoflow.entity;

import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/** The hot keys of an industry (request 5221): the keys offered for ordering info flow content. */
public class HotKeysInfo extends Stoken {
    private static final long serialVersionUID = 1L;

    public Data data;

    public HotKeysInfo(JSONObject json) {
        super(json);
    }

    /** A failed request with that ret. */
    public HotKeysInfo(int ret) {
        super(ret, null, 0);
    }

    public OrderedItem[] getInfos() {
        return data == null ? null : data.infos;
    }

    public static class Data extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public OrderedItem[] infos;

        public Data(JSONObject json) {
            super(json);
        }
    }
}
