package com.pelrofen.tianshu.base;

/** The User-Agent that the cloud requests of HttpRequester carry. */
public class HttpConfig {

    private static String userAgent;

    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    public static String getUserAgent() {
        return userAgent;
    }
}
