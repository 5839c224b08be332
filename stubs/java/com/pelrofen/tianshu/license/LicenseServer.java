package com.pelrofen.tianshu.license;

/**
 * Stand-in for the licence server's client (the server cannot be had). It always refuses: no
 * licence is ever registered. Its API address is a setting (system property "license.server.url")
 * that points at this machine, where no licence server answers.
 */
public class LicenseServer {

    public static String getApiUrl() {
        return System.getProperty("license.server.url", "http://localhost:8099/license");
    }

    /** "1" would mean registered; this stand-in answers "0" for every product and device. */
    public static String queryRegisteredLicense(String productId, String deviceId) {
        return "0";
    }
}
