/*
 * Reads a batch update response body. onResponse signals the listener's start and reads the
 * Content-Length header. It then passes the stream, that length, the output holder and the
 * listener to TianShuAPI.readBatchUpdateStream, and returns the resulting size through the
 * one-element sizeOut array.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.InputStream;

final class ContentLengthHandler extends TianShuAPI.ResponseHandler {
    final TianShuAPI.BatchItemHandler outputHolder;
    final TianShuAPI.TransferListener listener;
    final int[] sizeOut;

    ContentLengthHandler(TianShuAPI.TransferListener listener,
            TianShuAPI.BatchItemHandler outputHolder, int[] sizeOut) {
        this.listener = listener;
        this.outputHolder = outputHolder;
        this.sizeOut = sizeOut;
    }

    @Override
    public void onResponse(HttpConnection conn, int respCode) {
        if (listener != null) {
            listener.onStart();
        }
        try {

            // -1 when the header is absent, passed on as an unknown length.
            int length = conn.getHeaderFieldInt("Content-Length", -1);
            InputStream in = conn.getInputStream();
            int fileSize = TianShuAPI.readBatchUpdateStream(in, length, outputHolder,
                    listener);

            // Only a positive size is written, so a result of 0 or less leaves the caller's value
            // in sizeOut[0] unchanged.
            if (fileSize > 0) {
                sizeOut[0] = fileSize;
            }
        } catch (IOException e) {
            // An IOException is printed and swallowed, and sizeOut is not touched.
            e.printStackTrace();
        }
    }
}
