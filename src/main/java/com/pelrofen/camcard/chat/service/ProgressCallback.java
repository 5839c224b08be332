/*
 * Receives an integer progress value for a file path.
 */
package com.pelrofen.camcard.chat.service;

public interface ProgressCallback {
    public void onProgress(String path, int progress);
}
