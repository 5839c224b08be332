package com.pelrofen.camcard.discoverymodule.data;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * The discovery page's event modules as the server sends them: a version, newer ones replace the
 * cached copy, and the list of modules.
 */
public class ExchangeActivityEntity extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public int version;
    public ActivityModuleEntity[] list;

    public ExchangeActivityEntity(JSONObject obj) {
        super(obj);
    }

    public ActivityModuleEntity[] getList() {
        return list;
    }
}
