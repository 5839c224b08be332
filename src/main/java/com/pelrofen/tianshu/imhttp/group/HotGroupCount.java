package com.pelrofen.tianshu.imhttp.group;

import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/** Whether the hot groups section is shown (hot_group_visible 1) and the industry shown with it. */
public class HotGroupCount extends Stoken {
    private static final long serialVersionUID = 1L;

    public int hot_group_visible;
    public String industry_dis;

    public HotGroupCount(JSONObject json) {
        super(json);
    }
}
