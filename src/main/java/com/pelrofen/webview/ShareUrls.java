package com.pelrofen.webview;

import android.net.Uri;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.camera.DownloadUtil;

/** The web pages that the app opens in WebViewActivity for private messages and benefits. */
public class ShareUrls {

    private ShareUrls() {
    }

    private static Uri.Builder page(String path) {
        return Uri.parse(AppUrls.getUrl()).buildUpon().appendEncodedPath(path)
                .appendQueryParameter("language", Util.getLanguageCode());
    }

    /**
     * The page of one private message group (its replies and readers); a full address is that page itself, and
     * a web address without its scheme (www.example.com/a) that address over http; a link of the app's own
     * (camcardweb://...) stays as it is, and the web page hands it to the screen that it names.
     */
    public static String getMsgInfoUrl(String msgGroupId) {
        if (URLUtil.isNetworkUrl(msgGroupId) || DownloadUtil.isCamcardWebUrl(msgGroupId)) {
            return msgGroupId;
        }
        if (msgGroupId != null && Patterns.WEB_URL.matcher(msgGroupId).matches()) {
            return URLUtil.guessUrl(msgGroupId);
        }
        return page("app/private_msg/info").appendQueryParameter("msg_group_id", msgGroupId == null ? "" : msgGroupId)
                .build().toString();
    }

    /** The list of the private messages that the user sent. */
    public static String getMsgListUrl() {
        return page("app/private_msg/list").build().toString();
    }

    /** The premium benefits page, opened from the place named by from (e.g. "nav_search"). */
    public static String getBenefitUrl(String from) {
        return page("app/benefit").appendQueryParameter("from", from == null ? "" : from).build().toString();
    }
}
