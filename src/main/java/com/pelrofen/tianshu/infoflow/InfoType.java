package com.pelrofen.tianshu.infoflow;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;
import com.pelrofen.tianshu.imhttp.Stoken;

import org.json.JSONObject;

/** A kind of post: its type, name, the hint of its editor, whether it shows, how many a day. */
public class InfoType extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public int type;
    public String name;
    public String hint;
    public int visible;
    public int limit_count;
    private boolean isEnable = true;

    public InfoType(JSONObject json) {
        super(json);
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getHint() {
        return hint;
    }

    public int getVisible() {
        return visible;
    }

    public int getLimitCount() {
        return limit_count;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setIsEnable(boolean enable) {
        isEnable = enable;
    }
}
