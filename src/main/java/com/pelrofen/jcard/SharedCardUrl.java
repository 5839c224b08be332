package com.pelrofen.jcard;

import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import org.json.JSONObject;

/**
 * The server's answer to a card-sharing request: ret 0 is success, share_url the link to put in
 * the shared text and short_url the bare short link (tarkey names the uploaded vcf package).
 */
public class SharedCardUrl extends BaseJsonObj {

    public int ret;
    public String share_url;
    public String short_url;
    public String icon;
    public String tarkey;

    public SharedCardUrl(JSONObject obj) {
        super(obj);
    }

    public SharedCardUrl(String shareUrl, String shortUrl) {
        super(null);
        ret = 0;
        share_url = shareUrl;
        short_url = shortUrl;
    }
}
