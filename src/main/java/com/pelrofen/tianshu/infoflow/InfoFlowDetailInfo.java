/*
 * Wraps one full post, an InfoFlowList.InfoFlowEntity held in data, inside a Stoken reply built
 * from JSON.
 */
package com.pelrofen.tianshu.infoflow;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/** One post in full. */
public class InfoFlowDetailInfo extends Stoken {
    private static final long serialVersionUID = 1L;

    public InfoFlowList.InfoFlowEntity data;

    public InfoFlowDetailInfo(JSONObject json) {
        super(json);
    }
}
