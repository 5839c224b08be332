/*
 * Receiver for camera preview data: raw frame bytes with their width and height, the preview size,
 * and preview buffers.
 */
package com.pelrofen.camera;

public interface FrameCallback {

    public boolean onPreviewFrame(byte[] data, int width, int height);

    public void onPreviewSize(int width, int height);

    public void onPreviewBuffer(byte[] data, int width, int height);
}
