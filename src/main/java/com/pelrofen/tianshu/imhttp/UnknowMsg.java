package com.pelrofen.tianshu.imhttp;

import org.json.JSONObject;

/** A message of a type this version does not show; its content is kept as it came. */
public class UnknowMsg extends AbstractMessge {
    private static final long serialVersionUID = 1L;

    public BaseJsonObj content;

    public UnknowMsg(JSONObject json) {
        super(json);
    }
}
