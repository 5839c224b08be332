/*
 * Callback interface that receives a single boolean outcome through onResult.
 */
package com.pelrofen.camcard.settings;

public interface ResultCallback {
    void onResult(boolean result);
}
