/*
 * Jump request for OpenNewWebView carrying the url to open; needLogin returns false for this view.
 */
package com.pelrofen.jsjson;

import org.json.JSONObject;

/**
 * 功能描述: 打开newWebView{@link #JUMP_VIEW_OPEN_NEW_WEBVIEW}
 */
public class JumpOpenNewWebviewData extends ActionJumpData {
    public String url;

    public JumpOpenNewWebviewData(JSONObject jsonObject) {
        super(jsonObject);
    }
}
