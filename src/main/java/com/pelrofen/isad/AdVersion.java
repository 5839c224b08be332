package com.pelrofen.isad;

/**
 * Language and version of the ad list last downloaded.
 */
class AdVersion {
    String lang;
    String version;
}
