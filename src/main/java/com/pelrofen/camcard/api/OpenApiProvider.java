package com.pelrofen.camcard.api;

/**
 * The versions of the open API this app speaks: versions[0] is the newest caller library version
 * it accepts, apiVersionInfo[0] the API version it reports with each call.
 */
class OpenApiProvider {
    static final String[] versions = {"1.0"};
    static final String[] apiVersionInfo = {"1.0"};
}
