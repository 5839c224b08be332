/*
 * Jump request for the GroupInfo page carrying the selected group_id; needLogin returns true for
 * this view.
 */
package com.pelrofen.jsjson;

import org.json.JSONObject;

/**
 * 功能描述: 跳转到群名片{@link #JUMP_VIEW_GROUPINFO}
 */
public class JumpGroupInfoData extends ActionJumpData {

    /**
     * 当前选中的群名片id
     */
    public String group_id;

    public JumpGroupInfoData(JSONObject jsonObject) {
        super(jsonObject);
    }
}
