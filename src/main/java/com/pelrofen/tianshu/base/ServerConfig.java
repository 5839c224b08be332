package com.pelrofen.tianshu.base;

/**
 * Address of the company's order server, whose mobile checkout pages the payment screens open.
 */
public class ServerConfig {

    public static String getBaseUrl() {
        return "http://api.vendor.example";
    }
}
