package com.pelrofen.camcard.main;

import android.content.Context;
import android.net.Uri;

import app.cloud.AppConfig;

import com.pelrofen.camcard.Util;

/**
 * The addresses of the service's web pages and its default API host, for the API environment
 * that AppConfig names (1 sandbox, 3 alpha, otherwise release). Page addresses carry the page key
 * and the language code.
 */
public class AppUrls {

    static String host(String release, String sandbox, String alpha) {
        int environment = AppConfig.getInstance().getApiEnvironment();
        return environment == 1 ? sandbox : environment == 3 ? alpha : release;
    }

    /** The default API server, used when the account names none. */
    public static String getBaseUrl() {
        return host("https://a.platform.example", "https://a-sandbox.platform.example", "https://a-alpha.platform.example");
    }

    /** The web pages' host. */
    public static String getUrl() {
        return host("https://info.bizapp.example", "https://info.bizapp-dev.example", "https://info.bizapp-dev.example");
    }

    public static String getProfileApiDomain() {
        return host("https://api.platform.example/profile", "https://api.platform.example/profile",
                "https://api-alpha.platform.example/profile");
    }

    /** The web page of key, in the user's language. */
    public static String getUrl(Context context, String key) {
        return Uri.parse(getUrl()).buildUpon().appendPath("app").appendPath(key)
                .appendQueryParameter("language", Util.getLanguageCode()).build().toString();
    }

    /** As getUrl(context, key); withFrom adds the app as the page's referrer. */
    public static String getUrl(Context context, String key, boolean withFrom) {
        String url = getUrl(context, key);
        return withFrom ? Uri.parse(url).buildUpon().appendQueryParameter("from", "app").build().toString() : url;
    }

    public static String getUrlByKey(Context context, String key) {
        return getUrl(context, key);
    }

    public static String getPageUrl(Context context, String key) {
        return getUrl(context, key);
    }

    /** The premium page, opened from the place named by from. */
    public static String getUpgradeVipUrl(Context context, String from) {
        return Uri.parse(getUrl(context, "vip")).buildUpon().appendQueryParameter("from", from).build().toString();
    }

    /** The premium page with the caller's parameter; vip tells the page the user already is one. */
    public static String buildVipUrl(Context context, String param, boolean vip) {
        Uri.Builder builder = Uri.parse(getUrl(context, "vip")).buildUpon();
        if (param != null) {
            builder.appendQueryParameter("param", param);
        }
        return builder.appendQueryParameter("vip", vip ? "1" : "0").build().toString();
    }

    /** The format of the ad page: the language code, then the app version. */
    public static String getAdUrlFormat() {
        return getUrl() + "/app/ad?language=%s&version=%s";
    }

    /**
     * The authentication page (url, or the default one when null), opened on the credit (zmxy)
     * or the company authentication, or both.
     */
    public static String buildUrl(String url, boolean zmxy, boolean company) {
        Uri.Builder builder = Uri.parse(url != null ? url : getUrl(null, "auth")).buildUpon();
        if (zmxy) {
            builder.appendQueryParameter("zmxy", "1");
        }
        if (company) {
            builder.appendQueryParameter("company", "1");
        }
        return builder.build().toString();
    }

    public static String buildAuthUrl(String url, boolean zmxy, boolean company) {
        return buildUrl(url, zmxy, company);
    }

    public static String getUrl(String url, boolean zmxy, boolean company) {
        return buildUrl(url, zmxy, company);
    }
}
