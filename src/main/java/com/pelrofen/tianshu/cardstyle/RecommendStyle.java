package com.pelrofen.tianshu.cardstyle;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * The card-style settings the server recommends, kept as JSON by the app; for now the texts and
 * picture of the home page's weekly free-scan popup:
 * {"home_page_weekly_scan_card_quota_popup_doc":{"text":["title","hint"],"image":["url"]}}.
 */
public class RecommendStyle extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public HomePageCaptureCardResource home_page_weekly_scan_card_quota_popup_doc;

    public RecommendStyle(JSONObject jsonObject) {
        super(jsonObject);
    }

    /** Texts in order (title, then hint) and the popup's picture addresses. */
    public static class HomePageCaptureCardResource extends BaseJsonObj {
        private static final long serialVersionUID = 1L;

        public String[] text;
        public String[] image;

        public HomePageCaptureCardResource(JSONObject jsonObject) {
            super(jsonObject);
        }
    }
}
