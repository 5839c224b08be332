package com.pelrofen.isad;

/**
 * Told when the ad view shows or hides its ads.
 */
public interface AdVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
